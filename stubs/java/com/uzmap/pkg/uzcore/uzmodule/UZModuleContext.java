package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONObject;

/**
 * Stand-in for the APICloud engine's call context (the engine is a host program, not rebuilt
 * here): it carries the params the page's JS passed and hands each answer back to the page.
 */
public class UZModuleContext {
    /** The page's side of a call: err is null for a success. */
    public interface Page {
        void receive(JSONObject ret, JSONObject err, boolean delete);
    }

    private final JSONObject params;
    private final Page page;

    public UZModuleContext(JSONObject params, Page page) {
        this.params = params;
        this.page = page;
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public boolean optBoolean(String name, boolean defaultValue) {
        return params.optBoolean(name, defaultValue);
    }

    public void success(JSONObject ret, boolean delete) {
        page.receive(ret, null, delete);
    }

    public void error(JSONObject ret, JSONObject err, boolean delete) {
        page.receive(ret, err, delete);
    }
}
