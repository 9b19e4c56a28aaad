/*
 * Holds the optional parameters of a store event. Int fields start at -1 and strings at null, and
 * these values mean unset. Only index, isNew, packageId and count have setters in this class. The
 * other fields have only getters, so in this class they keep their starting values.
 */
package com.ixdetec.sop.api.models.open.forms;

/**
 * The parameters of a store event. Unset numbers are -1 and unset strings null; unset ones are
 * not sent.
 */
public class BQMMEventParam {
    /**
     * -1 means unset and marks the value to leave out, so a real index of -1 cannot be sent.
     */
    private int index = -1;
    private String duration;
    private String emojiCode;
    private String emojiId;
    /**
     * Held as a string, not a boolean.
     */
    private String isNew;
    private String packageId;
    private int promotion = -1;
    private String categoryId;
    private String unicodeString;
    private String keyword;
    private String gifId;
    /**
     * -1 means unset, so a count of 0 is still sent.
     */
    private int count = -1;
    private String sessionId;
    private int playTime = -1;
    private int fullscreen = -1;
    private String videoDetailUrl;
    private String url;
    private String type;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDuration() {
        return duration;
    }

    public String getEmojiCode() {
        return emojiCode;
    }

    public String getEmojiId() {
        return emojiId;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getPromotion() {
        return promotion;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getUnicodeString() {
        return unicodeString;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getGifId() {
        return gifId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getPlayTime() {
        return playTime;
    }

    public int getFullscreen() {
        return fullscreen;
    }

    public String getVideoDetailUrl() {
        return videoDetailUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
