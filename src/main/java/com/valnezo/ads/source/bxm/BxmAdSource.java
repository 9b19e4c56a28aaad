package com.valnezo.ads.source.bxm;

import com.valnezo.api.http.HttpExecutor;
import com.valnezo.api.http.HttpRequest;
import com.valnezo.api.http.ResponseParser;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.ads.source.AdData;
import com.valnezo.ads.source.AdSource;
import com.valnezo.concurrent.TaskCallback;
import com.valnezo.util.JsonWrapper;

import java.util.HashMap;

public class BxmAdSource extends AdSource {
    public static final BxmAdSource INSTANCE = new BxmAdSource();

    @Override
    public void fetchAd(AdSlot slot, AdSourceListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("adPositionId", slot.slotId);
        params.put("imei", deviceInfo.imei);

        HttpExecutor.executeGet(
                System.getProperty("valnezo.bxm.url", "http://2b.tandehao.com/adMaterialApi/getAdMaterial"), params, new HttpRequest.HttpCallback(TaskCallback.ExecType.Current) {
                    protected void onResponse(String response) {
                        JsonWrapper wrapper = JsonWrapper.fromJson(response);
                        BxmResponse data = null;
                        if (wrapper != null) {
                            data = new BxmResponse(wrapper);
                        }
                        if (data != null && data.success) {
                            listener.onAdData(data.data);
                        } else {
                            listener.onFailure(400, "GAI B server response not understandable.");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        listener.onFailure(errorCode, reason);
                    }

                    @Override
                    protected void onSuccess(Object response) {
                        onResponse((String) response);
                    }
                }, ResponseParser.stringParser
        );
    }

    @Override
    public void reportImpression(AdData data) {
    }

    @Override
    public void reportClick(AdData data) {
    }
}
