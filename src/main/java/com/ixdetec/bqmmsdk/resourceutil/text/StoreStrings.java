/*
 * Public static non-final texts, so code can replace any of them at run time.
 */
package com.ixdetec.bqmmsdk.resourceutil.text;

/**
 * The store's texts.
 */
public class StoreStrings {
    public static String storeTitle = "表情商店";
    public static String download = "下载";
    public static String downloading = "下载中";
    public static String downloaded = "已下载";
    public static String downloadCompleted = "下载完成";
}
