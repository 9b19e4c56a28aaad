package com.valnezo.ads.source.tuia;

import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.ads.source.AdData;
import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

class TuiaAdData extends AdData {
    final public Long sckId;
	final public String extDesc;
    final public String extTitle;

    private TuiaAdData(JSONObject data) {
        super(
                data.optString("imageUrl", null),
                data.optString("activityUrl", null),
                data.optString("reportExposureUrl", null),
                data.optString("reportClickUrl", null)
        );

		JsonWrapper wrapper = new JsonWrapper(data);
		sckId = wrapper.getLong("sckId");
		extTitle = wrapper.getString("extTitle");
		extDesc = wrapper.getString("extDesc");
    }

    final static JsonFieldParser<TuiaAdData> PARSER = (object, fieldName) -> {
        if (object.has(fieldName) && !object.isNull(fieldName)) {
            return new TuiaAdData(object.optJSONObject(fieldName));
        }
        return null;
    };
}
