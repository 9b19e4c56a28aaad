/*
 * Checks EventLogStore's file log under files/Vendor/events. Appending 201 records fills two
 * files. A reader sees unacknowledged records again. acknowledge drops only the records it read
 * for the given app and openid. The second test deletes the first file, 0.dtlog, and checks that
 * reading goes on in the next file.
 */
package com.valnezo.event;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventLogStoreTest {

    @Test
    public void logRotatesEvery200AndAcknowledgeCommitsTheReadPosition() {
        EventLogStore store = new EventLogStore(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 201; i++) {
            // Record 5 belongs to openid "other", so acknowledging as "me" must keep it.
            store.append(new EventRecord("app", i == 5 ? "other" : "me", "{\"i\":" + i + "}"));
        }
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Vendor/events");
        // At 200 records per file, 201 records give two files.
        assertEquals(2, dir.list().length);
        assertEquals(201, store.pendingCount());

        EventLogStore.EventLogReader reader = store.newReader();
        List<EventRecord> batch = reader.readBatch(200);
        assertEquals(200, batch.size());
        assertEquals("{\"i\":199}", batch.get(199).getPayload());
        // Unacknowledged, the batch is read again.
        assertEquals(200, store.newReader().readBatch(200).size());

        // This removes the 199 "me" records of the batch and keeps record 5, leaving record 200
        // and the "other" record, which makes two.
        reader.acknowledge(batch, "app", "me");
        // The entry of the other user is written back after the one left unread.
        assertEquals(2, store.pendingCount());
        List<EventRecord> rest = store.newReader().readBatch(200);
        assertEquals("{\"i\":200}", rest.get(0).getPayload());
        assertEquals("other", rest.get(1).getOpenId());
    }

    /** A missing file at the read head: reading goes on in the next file. */
    @Test
    public void aMissingFileAtTheReadHeadIsSkipped() {
        EventLogStore store = new EventLogStore(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 201; i++) {
            store.append(new EventRecord("app", "me", "{\"i\":" + i + "}"));
        }
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "Vendor/events/0.dtlog").delete();
        List<EventRecord> batch = store.newReader().readBatch(200);
        // Only record 200 was in the second file, so the batch holds just that one record.
        assertEquals(1, batch.size());
        assertEquals("{\"i\":200}", batch.get(0).getPayload());
    }
}
