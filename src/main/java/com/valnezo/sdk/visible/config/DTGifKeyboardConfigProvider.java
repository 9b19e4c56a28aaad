package com.valnezo.sdk.visible.config;

/**
 * The app's settings for the GIF keyboard.
 */
public interface DTGifKeyboardConfigProvider {
}
