/*
 * Exposes the store's public API as static methods that pass each call on to StoreFacade,
 * ValnezoSdk, StoreManager or ValnezoSdkCore. initConfig sets up StoreFacade with the app
 * credentials. setUserInfo and load then both start the store through StoreFacade.onStart, and
 * destroy requests a reset. The emoji setters wrap the caller's providers in small adapters for
 * StoreManager, and the collection methods pass a sticker or GIF media type with the item's code
 * or id.
 */
package com.valnezo.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.valnezo.sdk.ValnezoSdkCore;
import com.valnezo.sdk.ValnezoSdk;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.sdk.visible.config.DTGifKeyboardConfigProvider;
import com.valnezo.sdk.widget.DTImageView;
import com.valnezo.store.collection.CollectionManager;
import com.valnezo.store.visible.callback.CollectionExistsCallback;
import com.valnezo.store.visible.config.DTStoreCollectionManagerConfigProvider;
import com.valnezo.store.visible.messaging.DTStoreSendMessageListener;
import com.valnezo.store.visible.ui.DTStoreUnicodeEmojiDrawableProvider;
import com.valnezo.store.visible.ui.DTStoreUnicodeEmojiTabIconProvider;
import com.valnezo.store.widget.DTStoreEditView;
import com.valnezo.store.widget.DTStoreKeyboard;
import com.ixdetec.bqmmsdk.core.StoreManager;
import com.ixdetec.bqmmsdk.emoji.source.SdkDataSource;
import com.ixdetec.bqmmsdk.emoji.source.SdkOptions;
import com.ixdetec.bqmmsdk.emoji.source.UnicodeEmojiSet;

import org.json.JSONObject;

public class ValnezoStore {

    /**
     * Sent as the sdk_version parameter on every signed store request.
     */
    public static final String VERSION = "3.2.0";

    /**
     * Init the store.
     *
     * @param context   The context.
     * @param appId     The app id.
     * @param appSecret The app secret.
     */
    public static void initConfig(Context context, String appId, String appSecret) {
        StoreFacade.init(context, appId, appSecret);
    }

    /**
     * Set user data.
     *
     * @param userId   User id.
     * @param userName User name.
     * @param gender   User gender.
     * @param address  User address.
     * @param email    User e-mail.
     * @param phone    User phone.
     * @param extra    Extension parameters.
     */
    public static void setUserInfo(String userId, String userName, DTGender gender, String address, String email, String phone, JSONObject extra) {
        ValnezoSdk.setUserInfo(userId, userName, gender, address, email, phone, extra);
        // Setting the user also starts the store, just as load does.
        StoreFacade.onStart();
    }

    /**
     * Loads the store.
     */
    public static void load() {
        StoreFacade.onStart();
    }

    /**
     * Destroys the store.
     */
    public static void destroy() {
        StoreFacade.requestReset();
    }

    /**
     * Set send message listener.
     *
     * @param listener The listener.
     */
    public static void setSendMessageListener(DTStoreSendMessageListener listener) {
        StoreFacade.setSendMessageListener(listener);
    }

    /**
     * Load the image into ImageView.
     *
     * @param imageView The ImageView.
     * @param image     Image url.
     * @param id        Sticker id.
     * @param width     Sticker width.
     * @param height    Sticker height.
     */
    public static void loadImageInto(DTImageView imageView, String image, String id, int width, int height) {
        ValnezoSdk.loadImageInto(image, id, imageView, width, height, null);
    }

    /**
     * Show the popup and clear focus from the edit view, if any.
     *
     * @param activity The context activity.
     */
    public static void showValnezoPopup(Activity activity) {
        // The popup is shown first, and then the edit view registered with StoreManager loses
        // focus; when no edit view is set, focus is left alone.
        ValnezoSdk.showPopup(activity);

        DTStoreEditView editView = StoreManager.getInstance().getEditView();
        if (editView != null) {
            editView.clearFocus();
        }
    }

    public static void setupSearchPopupAboveView(View anchor, DTStoreEditView input) {
        // The anchor view and the input are passed unchanged to ValnezoSdk.
        ValnezoSdk.setupSearchPopupAboveView(anchor, input);
    }

    /**
     * Set keyboard.
     *
     * @param keyboard The keyboard.
     * @see DTStoreKeyboard
     */
    public static void setKeyboard(DTStoreKeyboard keyboard) {
        StoreFacade.attachKeyboard(keyboard);
    }

    /**
     * Set EditText.
     *
     * @param editText The EditView.
     * @see DTStoreEditView
     */
    public static void setEditText(DTStoreEditView editText) {
        StoreFacade.attachEditView(editText);
    }

    /**
     * @see DTStoreUnicodeEmojiDrawableProvider
     */
    public static void setUnicodeEmojiDrawableProvider(final DTStoreUnicodeEmojiDrawableProvider provider) {

        // Adapts the caller's provider to SdkDataSource; a null provider makes every lookup return
        // null instead of failing.
        class Provider implements SdkDataSource {

            private DTStoreUnicodeEmojiDrawableProvider drawableProvider;

            Provider(DTStoreUnicodeEmojiDrawableProvider drawableProvider) {
                this.drawableProvider = drawableProvider;
            }

            @Override
            public Drawable getDrawable(int unicode) {
                if (drawableProvider != null) {
                    return drawableProvider.getDrawableFromCodePoint(unicode);
                }
                return null;
            }
        }

        // A new adapter is built on every call and handed to StoreManager.
        StoreManager.getInstance().setDataSource(new Provider(provider));
    }

    /**
     * Set the Unicode Emoji set.
     *
     * @param unicodes The Unicode Emoji set.
     */
    public static void setUnicodeEmojiSet(Object[] unicodes) {
        // The array is passed on exactly as given.
        UnicodeEmojiSet.setUnicodes(unicodes);
    }


    /**
     * Set the unicode emoji tab icon.
     *
     * @param provider The DTStoreUnicodeEmojiTabIconProvider.
     */
    public static void setUnicodeEmojiTabIconProvider(final DTStoreUnicodeEmojiTabIconProvider provider) {
        // The same adapter pattern for SdkOptions; a null provider yields no tab icon.
        class Provider implements SdkOptions {

            private DTStoreUnicodeEmojiTabIconProvider tabIconProvider;

            Provider(DTStoreUnicodeEmojiTabIconProvider provider) {
                this.tabIconProvider = provider;
            }

            @Override
            public Drawable getTabIcon() {
                if (tabIconProvider != null) {
                    return tabIconProvider.getIcon();
                }
                return null;
            }
        }
        StoreManager.getInstance().setOptions(new Provider(provider));
    }

    /**
     * Set gif keyboard config provider.
     *
     * @param provider The provider.
     */
    public static void setGifKeyboardConfigProvider(DTGifKeyboardConfigProvider provider) {
        StoreFacade.setGifKeyboardConfigProvider(provider);
    }

    /**
     * Set collection manager config provider.
     *
     * @param provider The provider.
     */
    public static void setCollectionManagerConfigProvider(DTStoreCollectionManagerConfigProvider provider) {
        StoreFacade.setCollectionConfigProvider(provider);
    }

    /**
     * Set status bar in light style or not.
     *
     * @param enabled Enable light status bar
     */
    public static void setEnableLightStatusBar(boolean enabled) {
        // This setting goes to ValnezoSdkCore rather than to StoreFacade.
        ValnezoSdkCore.setLightStatusBar(enabled);
    }

    /**
     * Collections related
     **/

    public static void collectionHasSticker(String code, CollectionExistsCallback callback) {
        // The sticker and GIF methods below differ only in the media type they pass along with the
        // code or id.
        StoreFacade.checkCollectionExists(CollectionManager.MediaType.STICKER, code, callback);
    }

    public static void collectSticker(String code, DTOutcomeListener listener) {
        // The outcome arrives through the listener instead of a return value.
        StoreFacade.addToCollection(CollectionManager.MediaType.STICKER, code, listener);
    }

    public static void collectionHasGif(String code, CollectionExistsCallback callback) {
        StoreFacade.checkCollectionExists(CollectionManager.MediaType.GIF, code, callback);
    }

    public static void collectGif(String id, DTOutcomeListener listener) {
        StoreFacade.addToCollection(CollectionManager.MediaType.GIF, id, listener);
    }

    public static void removeCollectedSticker(String code, DTOutcomeListener listener) {
        StoreFacade.removeFromCollection(CollectionManager.MediaType.STICKER, code, listener);
    }

    public static void removeCollectedGif(String id, DTOutcomeListener listener) {
        StoreFacade.removeFromCollection(CollectionManager.MediaType.GIF, id, listener);
    }
}
