/*
 * Persistent FIFO of EventRecords kept as numbered ".dtlog" files under files/Vendor/events. Each
 * file holds up to 200 lines, and each line is three base64 fields. The write position (file
 * writeHead, line writePointer) and the read position (file readHead, line readPointer) are stored
 * through AlarmScheduler after every append and every acknowledge. A reader works on its own copy
 * of the read position and commits it only through acknowledge.
 */
package com.valnezo.event;

import android.content.Context;
import android.text.TextUtils;

import com.valnezo.util.AlarmScheduler;
import com.valnezo.util.CodecUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

public class EventLogStore {

    private Context context;
    private File eventDir;

    /**
     * Head fields are file sequence numbers, and pointer fields are line counts within that file.
     */
    private long readHead;
    private long writeHead;
    private int readPointer;
    private int writePointer;

    EventLogStore(Context context) {
        this.context = context.getApplicationContext();
        this.eventDir = new File(this.context.getFilesDir(), "Vendor" + File.separator + "events");
        this.eventDir.mkdirs();
        AlarmScheduler scheduler = new AlarmScheduler(this.context);
        this.readHead = scheduler.get(AlarmScheduler.Key.DT_LOG_READ_HEAD, 0L);
        this.writeHead = scheduler.get(AlarmScheduler.Key.DT_LOG_WRITE_HEAD, 0L);
        this.readPointer = scheduler.get(AlarmScheduler.Key.DT_LOG_READ_POINTER, 0);
        this.writePointer = scheduler.get(AlarmScheduler.Key.DT_LOG_WRITE_POINTER, 0);
    }

    /**
     * Files without the ".dtlog" suffix map to Long.MAX_VALUE, so deleteConsumed never removes
     * them. The number is taken from the text before the first dot.
     */
    private static Long parseFileSequence(File file) {
        String name = file.getName();
        if (name.endsWith(".dtlog")) {
            return Long.valueOf(name.substring(0, name.indexOf('.')));
        } else {
            return Long.MAX_VALUE;
        }
    }

    int pendingCount() {
        // Each log file holds up to 200 entries.
        int fullCount = 200 * (int)(writeHead - readHead) - readPointer + writePointer;
        return fullCount >= 0 ? fullCount : -1;
    }

    public void append(EventRecord event) {
        if (event == null) {
            return;
        }
        rotateIfFull();
        writeEntry(event);
        saveState();
    }

    private void saveState() {
        AlarmScheduler scheduler = new AlarmScheduler(context);
        scheduler.put(AlarmScheduler.Key.DT_LOG_READ_HEAD, readHead);
        scheduler.put(AlarmScheduler.Key.DT_LOG_WRITE_HEAD, writeHead);
        scheduler.put(AlarmScheduler.Key.DT_LOG_READ_POINTER, readPointer);
        scheduler.put(AlarmScheduler.Key.DT_LOG_WRITE_POINTER, writePointer);
    }

    private File[] listLogFiles() {
        return eventDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".dtlog");
            }
        });
    }

    private void rotateIfFull() {
        if (writePointer >= 200) {
            writePointer = 0;
            writeHead ++;
        }
    }

    private void writeEntry(EventRecord event) {
        BufferedWriter writer = null;
        try {
            File file = fileFor(writeHead);
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
            // Base64 output contains no commas, so the comma safely separates the three fields.
            writer.write(CodecUtils.base64Encode(event.getAppId()));
            writer.write(",");
            writer.write(CodecUtils.base64Encode(event.getOpenId()));
            writer.write(",");
            writer.write(CodecUtils.base64Encode(event.getPayload()));
            writer.newLine();
            // Counted only when every write call returned without an exception.
            writePointer ++;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private File fileFor(long sequence) {
        return new File(eventDir, sequence + ".dtlog");
    }

    private void deleteConsumed() {
        File[] files = listLogFiles();
        for (File f : files) {
            long sequence = parseFileSequence(f);
            // Files whose sequence is below readHead are fully consumed and deleted; the current
            // read file is kept.
            if (sequence < readHead) {
                f.delete();
            }
        }
    }

    public EventLogReader newReader() {
        return new EventLogReader(this);
    }

    /**
     * Holds a copy of the store's read position. readBatch moves only this copy, so an
     * unacknowledged batch is read again by the next reader.
     */
    static class EventLogReader {
        private final EventLogStore store;
        int pointer;
        long head;
        private EventLogReader(EventLogStore store) {
            this.store = store;
            this.pointer = store.readPointer;
            this.head = store.readHead;
        }

        /**
         * Collects up to count records. It starts at line pointer of file head and continues into
         * file head+1 when the current one ends. Example: with pointer 190 and count 20, it reads
         * 10 lines from the current file and then 10 from the next, leaving pointer at 10.
         */
        List<EventRecord> readBatch(int count) {
            List<EventRecord> logs = new ArrayList<>(count);
            BufferedReader reader = null;
            try {
                File file = store.fileFor(head);
                // A missing current file restarts at line 0 and scans forward, up to writeHead,
                // for the next existing file, which is then read from its start.
                if (!file.exists()) {
                    pointer = 0;
                    while (head < store.writeHead) {
                        file = store.fileFor(++head);
                        if (file.exists()) {
                            reader = new BufferedReader(new FileReader(file));
                            break;
                        }
                    }
                } else {
                    reader = new BufferedReader(new FileReader(store.fileFor(head)));
                    // Skip entries already consumed from the current file.
                    int readCount = pointer;
                    while (readCount > 0 && reader.readLine() != null) {
                        -- readCount;
                    }
                }
                // No file could be opened up to writeHead, so the batch is empty.
                if (!file.exists()) {
                    return logs;
                }
                while (count > 0) {
                    String line;
                    if ((line = reader.readLine()) != null) {
                        try {
                            // pointer and count advance before decoding, so a malformed line is
                            // consumed and uses up one batch slot without being added.
                            String[] split = line.split(",");
                            pointer ++;
                            count --;
                            logs.add(new EventRecord(CodecUtils.base64Decode(split[0]),
                                    CodecUtils.base64Decode(split[1]), CodecUtils.base64Decode(
                                    split[2])));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        reader.close();
                        // When the next file does not exist yet, reading stops. pointer stays at
                        // the current file's line count, so a later batch resumes where this one
                        // ended.
                        File nextFile = store.fileFor(head + 1);
                        if (nextFile.exists()) {
                            pointer = 0;
                            head ++;
                            reader = new BufferedReader(new FileReader(nextFile));
                        } else {
                            break;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return logs;
        }

        /**
         * Commits the reader's position, persists it and deletes consumed files. It must be called
         * with the batch this reader returned.
         */
        void acknowledge(List<EventRecord> batch, String appId, String openId) {
            store.readPointer = pointer;
            store.readHead = head;
            store.saveState();
            store.deleteConsumed();
            // Entries of other app/user pairs were not uploaded, so they are written back.
            for (EventRecord e : batch) {
                if (!TextUtils.equals(e.getOpenId(), openId) || !TextUtils.equals(e.getAppId(), appId)) {
                    store.append(e);
                }
            }
        }
    }
}
