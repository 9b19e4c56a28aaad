/*
 * SdkActivityHelper reads its background colour to tint the status bar of SDK activities.
 */
package com.valnezo.sdk.visible.config;

/**
 * The title bar's colours, and its height and text size in pixels.
 */
public interface TitleBarConfigProvider {
    int getBackgroundColor();

    int getTextColor();

    int getHeight();

    int getTextSize();
}
