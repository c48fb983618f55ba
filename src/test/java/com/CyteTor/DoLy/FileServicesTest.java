/*
 * Checks the two services that store a to-do slot array in data.txt in the app's files directory
 * and read it back. The test calls listen() first, which registers a receiver that gathers every
 * "DataList" sent as a "return_Data" local broadcast. It then starts a write, runs it, checks the
 * file, starts a read, runs it, and compares what was broadcast. Starting a service only records
 * the intent, so each start is followed by services().
 */
package com.CyteTor.DoLy;

import static com.CyteTor.DoLy.AppRun.services;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.CyteTor.DoLy.test.FileCorresponder;
import com.CyteTor.DoLy.test.GetData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileServicesTest {

    /** Two to-dos as a slot array: slot k holds field k of every item. */
    static final String[][] SLOTS = {{"1", "2"}, {"Bake", "Call"}, {"cookies", "mum"},
            {"22.12.2026", "23.12.2026"}, {"16:00", "09:30"}, {"Home", "Work"}};
    /**
     * SLOTS read item by item: slot 0 to 5 of item 0, then of item 1, one value per line.
     */
    static final List<String> FLAT = asList("1", "Bake", "cookies", "22.12.2026", "16:00", "Home",
            "2", "Call", "mum", "23.12.2026", "09:30", "Work");

    final Context app = RuntimeEnvironment.getApplication();
    final List<String> received = new ArrayList<>();

    void listen() throws Exception {
        // Drops any manager left from an earlier test, so the receiver is registered on the
        // instance that getInstance hands the services in this test.
        AppRun.clear(LocalBroadcastManager.class, "mInstance");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Values add up across broadcasts; a broadcast without a "DataList" extra would
                // make addAll throw NullPointerException.
                received.addAll(intent.getStringArrayListExtra("DataList"));
            }
        }, new IntentFilter("return_Data"));
    }

    List<String> dataFile() throws Exception {
        return Files.readAllLines(new File(app.getFilesDir(), "data.txt").toPath());
    }

    @Test
    public void fileCorresponderWritesTheArrayItemByItemAndReadsItBack() throws Exception {
        listen();

        FileCorresponder.startActionWrite(app, SLOTS);
        // Runs the write at once, so data.txt is complete before it is read.
        services();
        assertEquals(FLAT, dataFile());
        FileCorresponder.startActionRead(app);
        services();

        assertEquals(FLAT, received);
    }

    @Test
    public void getDataWritesWithAnArrayAndReadsWithNull() throws Exception {
        listen();

        GetData.start(app, SLOTS);
        services();
        assertEquals(FLAT, dataFile());
        // A null array, instead of slots, makes GetData read rather than write.
        GetData.start(app, null);
        services();

        assertEquals(FLAT, received);
    }
}
