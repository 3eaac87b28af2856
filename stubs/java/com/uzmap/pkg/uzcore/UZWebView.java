package com.uzmap.pkg.uzcore;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the APICloud engine's page web view (the engine is a host program, not rebuilt
 * here): it holds the Activity the page runs in and cleans up the modules made on it when the
 * page goes.
 */
public class UZWebView {
    private final Activity activity;
    private final List<Runnable> cleaners = new ArrayList<>();

    public UZWebView(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addCleaner(Runnable cleaner) {
        cleaners.add(cleaner);
    }

    /** The page goes: each module made on it gets its onClean. */
    public void destroy() {
        for (Runnable cleaner : cleaners) {
            cleaner.run();
        }
        cleaners.clear();
    }
}
