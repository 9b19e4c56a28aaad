/*
 * Immutable pair of device details handed to the ad platforms; both fields are final and set only
 * by the constructor.
 */
package com.valnezo.ads;

/**
 * What the ad platforms are told about the device: the md5 of its IMEI and the installed apps'
 * package names joined by commas (either may be null).
 */
public class DeviceInfo {
    public final String imei;
    public final String apps;

    public DeviceInfo(String imei, String apps) {
        this.imei = imei;
        this.apps = apps;
    }
}
