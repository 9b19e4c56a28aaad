/*
 * Reads a platform reply: its success flag, false when the key is absent, and its data object
 * through BxmAdData's parser.
 */
package com.valnezo.ads.source.bxm;

import com.valnezo.util.JsonWrapper;

class BxmResponse {
    final boolean success;
    final BxmAdData data;

    BxmResponse(JsonWrapper wrapper) {
        success = wrapper.optBool("success", false);
        data = wrapper.getWithParser("data", BxmAdData.PARSER);
    }
}
