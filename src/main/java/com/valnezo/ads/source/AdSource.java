package com.valnezo.ads.source;

import com.valnezo.sdk.callback.Callback;
import com.valnezo.core.api.model.ad.AdSlot;
import com.valnezo.ads.DeviceInfo;

public abstract class AdSource {
    protected DeviceInfo deviceInfo;
    protected String deviceId;

    public abstract void fetchAd(AdSlot slot, AdSourceListener listener);

    public abstract void reportImpression(AdData data);

    public abstract void reportClick(AdData data);

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public interface AdSourceListener extends Callback {
        void onAdData(AdData data);
    }

}
