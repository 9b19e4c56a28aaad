package com.valnezo.ads.source.bxm;

import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.ads.source.AdData;

import org.json.JSONObject;

class BxmAdData extends AdData {
    private BxmAdData(JSONObject data) {
        super(
                data.optString("imgUrl", null),
                data.optString("redirectUrl", null),
                null,
                null
        );
    }

    static JsonFieldParser<BxmAdData> PARSER = (object, fieldName) -> {
        if (object.has(fieldName) && !object.isNull(fieldName)) {
            try {
                return new BxmAdData(object.getJSONObject(fieldName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    };
}
