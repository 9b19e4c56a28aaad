/*
 * Models a store package in two layers. One layer holds fields read from and written to the store
 * API's JSON. The other holds local fields for the keyboard tab, default status and download
 * progress, which the JSON never carries. LIST_PARSER and fromJson turn API data into packages,
 * toJson writes the same API fields back, and findByAuthor fetches an author's packages through
 * StoreRequest. The adapters read the local fields: tab_type picks the keyboard page, and
 * downstate with downloadpro drives the store's download button.
 */
package com.ixdetec.bqmmsdk.bean;

import com.valnezo.concurrent.TaskCallback;
import com.valnezo.core.data.json.JsonFieldParser;
import com.valnezo.store.data.DataCallback;
import com.valnezo.store.data.request.StoreRequest;
import com.valnezo.util.JsonBuilder;
import com.valnezo.util.JsonWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A sticker package of the store, plus the keyboard tab and download state kept with it locally.
 */
public class EmojiPackage implements Serializable {
    /**
     * Reads an array of packages; an element that is not an object is skipped.
     */
    public static final JsonFieldParser<List<EmojiPackage>> LIST_PARSER = (object, fieldName) -> {
        // A missing or non-array field gives null here, and the loop then yields an empty list.
        JSONArray array = object.optJSONArray(fieldName);
        List<EmojiPackage> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(fromJson(item));
            }
        }
        return list;
    };

    private String guid;
    private String name;
    private String cover;
    private String banner;
    private String intro;
    private String authorGuid;
    private String authorName;
    private String authorIcon;
    private String authorDescription;
    /**
     * The keyboard page type; it is not part of the API JSON and is set only through setTab_type.
     */
    private String tab_type;
    private String isDefaultPackage;
    private boolean ishaddown;
    /**
     * "1" means downloaded, "2" downloading, and anything else, null included, not downloaded, as
     * StoreCategoryAdapter reads it.
     */
    private String downstate;
    /**
     * Multiplied by 100 for the button, so 0.5 shows 50; it stays -1 until set, which the button
     * shows as 0 with no progress bar.
     */
    private float downloadpro = -1;

    /**
     * Reads the store API's package fields: guid, name, cover, banner, intro and author {guid,
     * name, icon, description}.
     */
    public static EmojiPackage fromJson(JSONObject object) {
        JsonWrapper json = new JsonWrapper(object);
        EmojiPackage pkg = new EmojiPackage();
        pkg.guid = json.getString("guid");
        pkg.name = json.getString("name");
        pkg.cover = json.getString("cover");
        pkg.banner = json.getString("banner");
        pkg.intro = json.getString("intro");
        // Without an author object, the four author fields stay null.
        JSONObject author = object.optJSONObject("author");
        if (author != null) {
            JsonWrapper authorJson = new JsonWrapper(author);
            pkg.authorGuid = authorJson.getString("guid");
            pkg.authorName = authorJson.getString("name");
            pkg.authorIcon = authorJson.getString("icon");
            pkg.authorDescription = authorJson.getString("description");
        }
        return pkg;
    }

    /**
     * Writes the fields fromJson reads, so a stored package reads back the same.
     */
    public JSONObject toJson() {
        // The author object is always written, even when all its fields are null.
        JsonBuilder author = new JsonBuilder();
        author.putObject("guid", authorGuid);
        author.putObject("name", authorName);
        author.putObject("icon", authorIcon);
        author.putObject("description", authorDescription);
        JsonBuilder json = new JsonBuilder();
        json.putObject("guid", guid);
        json.putObject("name", name);
        json.putObject("cover", cover);
        json.putObject("banner", banner);
        json.putObject("intro", intro);
        json.putObject("author", author.json);
        // Local fields such as tab_type, downstate and downloadpro are left out, so they do not
        // survive a round trip through JSON.
        return json.json;
    }

    /**
     * Loads the packages of one author from the store API; the callback runs on the main thread.
     */
    public static void findByAuthor(String authorGuid, final FindManyCallback callback) {
        // The author guid is sent as author_guid, and the same LIST_PARSER reads the reply.
        StoreRequest.get("/author/packages", Collections.singletonMap("author_guid", authorGuid), LIST_PARSER,
                new DataCallback<List<EmojiPackage>>(TaskCallback.ExecType.UI) {
                    @Override
                    public void onSuccess(List<EmojiPackage> data, long requestTime) {
                        // The request time is dropped; only the list reaches the caller.
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        // Only the reason text is passed on; the error code is dropped.
                        callback.onFailure(reason);
                    }
                });
    }

    public interface FindManyCallback {
        void onSuccess(List<EmojiPackage> list);

        void onFailure(String msg);
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getBanner() {
        return banner;
    }

    public String getIntro() {
        return intro;
    }

    public String getAuthorGuid() {
        return authorGuid;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public String getAuthorDescription() {
        return authorDescription;
    }

    public String getTab_type() {
        return tab_type;
    }

    public void setTab_type(String tab_type) {
        this.tab_type = tab_type;
    }

    public String getIsDefaultPackage() {
        return isDefaultPackage;
    }

    public void setIsDefaultPackage(String isDefaultPackage) {
        this.isDefaultPackage = isDefaultPackage;
    }

    public void setIshaddown(boolean ishaddown) {
        this.ishaddown = ishaddown;
    }

    public String getDownstate() {
        return downstate;
    }

    public void setDownstate(String downstate) {
        this.downstate = downstate;
    }

    public float getDownloadpro() {
        return downloadpro;
    }

    public void setDownloadpro(float downloadpro) {
        this.downloadpro = downloadpro;
    }
}
