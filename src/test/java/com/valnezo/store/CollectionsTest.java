package com.valnezo.store;

import static org.junit.Assert.assertEquals;

import com.valnezo.TestSupport;
import com.valnezo.TestSupport.Outcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionsTest {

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
