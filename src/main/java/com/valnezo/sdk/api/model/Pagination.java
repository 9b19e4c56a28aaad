/*
 * Keeps the paging JSON as received, without reading any field from it.
 */
package com.valnezo.sdk.api.model;

import org.json.JSONObject;

/**
 * The paging block of a list reply.
 */
public class Pagination {
    public final JSONObject json;

    public Pagination(JSONObject json) {
        this.json = json;
    }
}
