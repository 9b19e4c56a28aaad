/*
 * An immutable bundle of the host app's user details, built by ValnezoSdk.setUserInfo and handed
 * to the ApiClient. Any field may be null; nothing is checked or copied here.
 */
package com.valnezo.sdk;

import com.valnezo.sdk.constant.DTGender;

import org.json.JSONObject;

/**
 * The app's user, sent with /user/auth. The third key is the app's own user id.
 */
public class UserInfo {
    /**
     * setUserInfo also stores this value on its own as ValnezoSdkCore.userId.
     */
    private final String thirdKey;
    private final String name;
    private final DTGender gender;
    private final String address;
    private final String email;
    private final String phone;
    /**
     * Extra user data as the app gave it; the same JSONObject is kept, so later changes to it by
     * the caller show through.
     */
    private final JSONObject info;

    public UserInfo(String thirdKey, String name, DTGender gender, String address, String email,
                    String phone, JSONObject info) {
        this.thirdKey = thirdKey;
        this.name = name;
        this.gender = gender;
        this.address = address;
        this.email = email;
        this.phone = phone;
        this.info = info;
    }

    public String getThirdKey() {
        return thirdKey;
    }

    public String getName() {
        return name;
    }

    public DTGender getGender() {
        return gender;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public JSONObject getInfo() {
        return info;
    }
}
