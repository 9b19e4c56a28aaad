package com.valnezo.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valnezo.TestSupport;
import com.valnezo.TestSupport.Outcome;
import com.valnezo.sdk.constant.DTGender;
import com.valnezo.stub.StandInServer;
import com.valnezo.util.CodecUtils;

import java.util.Arrays;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    @Test
    public void collectionsAnswerOnTheAppsCallbacks() throws Exception {
        TestSupport.initSdk();
        // Each call gets a new Outcome, since one Outcome holds one answer.
        Outcome outcome = new Outcome();
        ValnezoStore.collectSticker("triangle", outcome);
        assertEquals("ok", outcome.await());
        ValnezoStore.collectionHasSticker("triangle", outcome = new Outcome());
        assertEquals("true", outcome.await());
        ValnezoStore.collectGif("gf02", outcome = new Outcome());
        assertEquals("ok", outcome.await());
        ValnezoStore.collectionHasGif("gf02", outcome = new Outcome());
        assertEquals("true", outcome.await());
        ValnezoStore.removeCollectedSticker("triangle", outcome = new Outcome());
        assertEquals("ok", outcome.await());
        ValnezoStore.collectionHasSticker("triangle", outcome = new Outcome());
        assertEquals("false", outcome.await());
        ValnezoStore.removeCollectedGif("gf02", outcome = new Outcome());
        assertEquals("ok", outcome.await());
        ValnezoStore.collectionHasGif("gf02", outcome = new Outcome());
        assertEquals("false", outcome.await());
    }

    /** Sign-in follows the app's user: another user gets an openid, collection and store token of their own. */
    @Test
    public void anotherUserHasTheirOwnCollectionAndStoreAccess() throws Exception {
        StandInServer server = TestSupport.initSdk();
        Outcome outcome = new Outcome();
        ValnezoStore.collectSticker("circle", outcome);
        assertEquals("ok", outcome.await());
        assertEquals(0, new JSONObject(SignedApiClientTest.newCount(StoreController.getStoreSdk())).getInt("code"));

        ValnezoStore.setUserInfo("bob", "Bob", DTGender.MALE, null, null, null, null);
        ValnezoStore.collectionHasSticker("circle", outcome = new Outcome());
        // "circle" was collected by the first user, so it is not in Bob's collection.
        assertEquals("false", outcome.await());
        assertEquals(0, new JSONObject(SignedApiClientTest.newCount(StoreController.getStoreSdk())).getInt("code"));
        // Each openid is the lower-case MD5 of the app id, ":" and the user id, one for the
        // default user and one for "bob".
        assertTrue(server.storeOpenIds().containsAll(Arrays.asList(
                CodecUtils.md5(TestSupport.APP_ID + ":" + TestSupport.USER_ID).toLowerCase(),
                CodecUtils.md5(TestSupport.APP_ID + ":bob").toLowerCase())));
    }
}
