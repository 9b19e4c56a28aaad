/*
 * Drives CollectionManager through its callback API under Robolectric: each call is handed an
 * Outcome, and the test blocks on Outcome.await() to read the reply as a string. That string is
 * "ok", an error code, or "true" or "false" for a check. The first test follows one add, top and
 * remove cycle across two managers, so it depends on a new manager fetching the list the first one
 * saved. The second test raises and lowers the manager's in-flight flag with tasks queued among
 * real requests on the manager's queue. Both tests call TestSupport.initSdk() before building a
 * manager.
 */
package com.valnezo.store.collection;

import static com.valnezo.TestSupport.await;
import static org.junit.Assert.assertEquals;

import android.util.Pair;

import com.valnezo.TestSupport;
import com.valnezo.TestSupport.Outcome;
import com.valnezo.store.collection.CollectionManager.MediaType;
import com.valnezo.store.session.SessionCodec;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CollectionManagerTest {

    /**
     * Turns the callback-based isCollected into a blocking call that returns whatever the Outcome
     * recorded, which the tests compare with "true" or "false".
     */
    private static String has(CollectionManager manager, MediaType type, String data) throws Exception {
        Outcome outcome = new Outcome();
        manager.isCollected(type, data, outcome);
        return outcome.await();
    }

    /** The refusals (2: already there, 1: nothing to remove), the top, and the list a new manager finds. */
    @Test
    public void refusesDoublesAndEmptyRemovalsAndANewManagerFindsTheSavedList() throws Exception {
        TestSupport.initSdk();
        CollectionManager manager = new CollectionManager(RuntimeEnvironment.getApplication());
        // The sticker is stored under its SessionCodec encoding. The test still expects the
        // duplicate add that uses the bare "square" to be refused, and expects the top entry's id
        // to read "square", so entries must be compared by decoded content.
        String sessionCode = new SessionCodec("square", "session-7").encode();

        Outcome add = new Outcome();
        manager.addToCollection(MediaType.STICKER, sessionCode, add);
        assertEquals("ok", add.await());
        add = new Outcome();
        manager.addToCollection(MediaType.GIF, "gf03", add);
        assertEquals("ok", add.await());

        Outcome again = new Outcome();
        manager.addToCollection(MediaType.STICKER, "square", again);
        assertEquals("2", again.await());

        Outcome top = new Outcome();
        manager.moveToTop(Collections.singletonList(new Pair<>(MediaType.STICKER, sessionCode)), top);
        assertEquals("ok", top.await());
        // Reads the manager's collection field directly; getFirst() shows that the moved sticker
        // now heads the list.
        assertEquals("square", manager.collection.getFirst().emoji.getId());

        // A new manager finds the list the server keeps for the same openid.
        CollectionManager next = new CollectionManager(RuntimeEnvironment.getApplication());
        // The check uses the encoded string while the removal below uses the bare id, so both
        // forms must resolve to the same saved entry.
        assertEquals("true", has(next, MediaType.STICKER, sessionCode));
        // Its own fetch is applied before it changes anything.
        await(() -> next.initialized);
        Outcome remove = new Outcome();
        // Removes both entries the first manager added, in one call; this succeeds only because
        // next fetched them first.
        next.removeFromCollection(Arrays.asList(new Pair<>(MediaType.STICKER, "square"),
                new Pair<>(MediaType.GIF, "gf03")), remove);
        assertEquals("ok", remove.await());

        Outcome empty = new Outcome();
        // gf03 was removed just above, so this removal finds nothing and reports 1.
        next.removeFromCollection(Collections.singletonList(new Pair<>(MediaType.GIF, "gf03")), empty);
        assertEquals("1", empty.await());
    }

    /** While a change awaits its reply, a check, an add, a removal and a top are refused with -4 and send nothing. */
    @Test
    public void requestsWhileAChangeIsInFlightAreRefusedAlone() throws Exception {
        TestSupport.initSdk();
        CollectionManager manager = new CollectionManager(RuntimeEnvironment.getApplication());
        // The flag is raised by a task queued ahead of the four requests, so each of them finds it
        // set when its turn comes.
        setModifying(manager, true);
        Outcome has = new Outcome(), add = new Outcome(), remove = new Outcome(), top = new Outcome();
        manager.isCollected(MediaType.STICKER, "diamond", has);
        manager.addToCollection(MediaType.STICKER, "diamond", add);
        manager.removeFromCollection(Collections.singletonList(new Pair<>(MediaType.STICKER, "square")), remove);
        manager.moveToTop(Collections.singletonList(new Pair<>(MediaType.STICKER, "square")), top);
        // Waits for the add's refusal; the task that lowers the flag is queued after all four
        // requests, so none of them can see it cleared.
        add.await();
        setModifying(manager, false);

        Outcome next = new Outcome();
        // An add queued after the flag drops succeeds, which shows the refusals left nothing
        // behind.
        manager.addToCollection(MediaType.GIF, "gf01", next);
        assertEquals("ok", next.await());
        assertEquals(Arrays.asList("-4", "-4", "-4", "-4"), Arrays.asList(has.await(), add.await(), remove.await(), top.await()));
        // "diamond" reads false, so the refused add really stored nothing.
        assertEquals("false", has(manager, MediaType.STICKER, "diamond"));
        // Removes gf01 again so the saved list holds nothing from this test.
        manager.removeFromCollection(Collections.singletonList(new Pair<>(MediaType.GIF, "gf01")), next = new Outcome());
        assertEquals("ok", next.await());
    }

    /** Sets the in-flight flag on the manager's own thread, between the queued requests. */
    private static void setModifying(CollectionManager manager, boolean modifying) {
        // manager.new PendingTask() builds an inner-class task bound to this manager, and it runs
        // in turn with the requests queued before and after it.
        manager.enqueue(manager.new PendingTask() {
            @Override
            public void execute() {
                manager.modifying = modifying;
            }

            // Only execute matters here; a failure of this task is ignored.
            @Override
            public void onFailure(int code, String message) {
            }
        });
    }
}
