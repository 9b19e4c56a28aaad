/*
 * Callback that receives the DTImage a user tapped in the GIF popup.
 */
package com.valnezo.sdk.listener;

import com.valnezo.sdk.model.DTImage;

public interface ImageSelectListener {
    void onImageSelected(DTImage image);
}
