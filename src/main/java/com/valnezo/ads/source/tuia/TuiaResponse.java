package com.valnezo.ads.source.tuia;

import com.valnezo.util.JsonWrapper;

public class TuiaResponse {
    public final String code;
    public final String description;
    public final TuiaAdData data;

    public TuiaResponse(JsonWrapper wrapper) {
        code = wrapper.getString("code");
        description = wrapper.getString("desc");
        data = wrapper.getWithParser("data", TuiaAdData.PARSER);
    }
}
