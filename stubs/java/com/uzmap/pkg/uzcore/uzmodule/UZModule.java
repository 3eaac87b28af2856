package com.uzmap.pkg.uzcore.uzmodule;

import android.app.Activity;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the APICloud engine's module base class (the engine is a host program, not rebuilt
 * here): a module lives on one page's web view and is cleaned up when that page goes.
 */
public class UZModule {
    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
        webView.addCleaner(this::onClean);
    }

    public Activity context() {
        return webView.getActivity();
    }

    protected void onClean() {
    }
}
