package com.CyteTor.DoLy;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import hotchemi.android.rate.AppRate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the app as a phone would, with Robolectric as the host: used by Start and by the tests.
 */
class AppRun {

    /** A file where the app keeps it: Kategories.txt in the files directory, the rest in ToDoStorage. */
    static File file(String name) {
        return name.equals("Kategories.txt") ? new File(RuntimeEnvironment.getApplication().getFilesDir(), name)
                : new File(Environment.getExternalStorageDirectory(), "ToDoStorage/" + name);
    }

    static void write(String name, String... lines) throws IOException {
        file(name).getParentFile().mkdirs();
        Files.write(file(name).toPath(), Arrays.asList(lines));
    }

    static List<String> read(String name) throws IOException {
        return file(name).exists() ? Files.readAllLines(file(name).toPath()) : new ArrayList<String>();
    }

    /** Launches MainActivity (created, started, resumed, visible) and runs the services it starts. */
    static MainActivity launch() throws Exception {
        return open().get();
    }

    /** The same launch, handing back the screen's controller to pause, stop or destroy it later. */
    static ActivityController<MainActivity> open() throws Exception {
        // A launch is a new process: the singletons of an earlier launch or test are gone.
        clear(LocalBroadcastManager.class, "mInstance");
        clear(AppRate.class, "singleton");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        services();
        return screen;
    }

    static void clear(Class<?> type, String singleton) throws Exception {
        Field field = type.getDeclaredField(singleton);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs each IntentService that the app started, as Android would: Robolectric only records them. */
    @SuppressWarnings("unchecked")
    static void services() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends IntentService> service =
                    (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row i of the to-do list as the list's adapter makes it. */
    static View row(MainActivity activity, int i) {
        ListView list = activity.findViewById(R.id.mylistview);
        return list.getAdapter().getView(i, null, list);
    }

    /** Each row's fields itemID1 to itemID6, joined by " | ". */
    static List<String> rows(MainActivity activity) {
        ListView list = activity.findViewById(R.id.mylistview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = row(activity, i);
            List<String> fields = new ArrayList<>();
            for (int id : new int[]{R.id.itemID1, R.id.itemID2, R.id.itemID3, R.id.itemID4, R.id.itemID5, R.id.itemID6}) {
                fields.add(((TextView) row.findViewById(id)).getText().toString());
            }
            rows.add(String.join(" | ", fields));
        }
        return rows;
    }
}
