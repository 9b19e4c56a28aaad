package com.valnezo.store;

import static org.junit.Assert.assertEquals;

import com.valnezo.TestSupport;
import com.valnezo.sdk.visible.DTOutcomeListener;
import com.valnezo.store.visible.callback.CollectionExistsCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

    /** What the app's callback heard: "ok", "true"/"false", or the failure code. */
    private static final class Outcome implements DTOutcomeListener, CollectionExistsCallback {
        volatile String result;

        @Override
        public void onSuccess() {
            result = "ok";
        }

        @Override
        public void onSuccess(boolean exists) {
            result = String.valueOf(exists);
        }

        @Override
        public void onFailure(int errorCode, String reason) {
            result = String.valueOf(errorCode);
        }

        String await() throws InterruptedException {
            TestSupport.await(() -> result != null);
            return result;
        }
    }

    @Test
    public void collectionsAnswerOnTheAppsCallbacks() throws Exception {
        TestSupport.initSdk();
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
}
