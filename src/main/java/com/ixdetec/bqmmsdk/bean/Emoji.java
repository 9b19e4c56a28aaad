/*
 * Holds one sticker's ids, code, name and image URLs. Values are fixed at construction and exposed
 * only through getters. It is Serializable, so it can travel in Intents and Bundles.
 */
package com.ixdetec.bqmmsdk.bean;

import com.valnezo.util.JsonWrapper;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One sticker of a store package, as the store API and the local database give it.
 */
public class Emoji implements Serializable {
    private String guid;
    private String code;
    private String packageGuid;
    private String name;
    private String mainImage;
    private String thumbnail;

    public Emoji(String guid, String code, String packageGuid, String name, String mainImage, String thumbnail) {
        this.guid = guid;
        this.code = code;
        this.packageGuid = packageGuid;
        this.name = name;
        this.mainImage = mainImage;
        this.thumbnail = thumbnail;
    }

    /**
     * Reads the store API's sticker fields: guid, code, package_id, text, main, thumb.
     */
    public static Emoji fromJson(JSONObject object) {
        JsonWrapper json = new JsonWrapper(object);
        // The API names differ from the fields: package_id becomes packageGuid, text the name,
        // main the main image and thumb the thumbnail.
        return new Emoji(json.getString("guid"), json.getString("code"), json.getString("package_id"),
                json.getString("text"), json.getString("main"), json.getString("thumb"));
    }

    public String getGuid() {
        return guid;
    }

    public String getCode() {
        return code;
    }

    public String getPackageGuid() {
        return packageGuid;
    }

    public String getName() {
        return name;
    }

    public String getMainImage() {
        return mainImage;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
