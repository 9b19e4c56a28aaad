/*
 * Wraps the data of a config reply that passed its checks; the private constructor means instances
 * come only from parse.
 */
package com.valnezo.api;

import com.valnezo.core.data.json.JsonFieldParser;

/**
 * A config reply whose data a field parser reads.
 */
public class ConfigResponse {
    public final Object data;

    private ConfigResponse(Object data) {
        this.data = data;
    }

    /**
     * Null unless the reply has status 0 and data the parser could read.
     */
    public static ConfigResponse parse(String json, JsonFieldParser<?> parser) {
        // ApiResponse reads the status and uses the given parser for the data field; any nonzero
        // status counts as failure.
        ApiResponse<?> response = new ApiResponse<>(json, parser);
        if (response.getStatus() != 0 || response.getData() == null) return null;
        return new ConfigResponse(response.getData());
    }
}
