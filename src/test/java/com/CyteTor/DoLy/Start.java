package com.CyteTor.DoLy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start: Robolectric stands in for the phone, launches MainActivity, runs the services
 * it starts and this prints the main screen. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = AppRun.launch();
        Thread.sleep(200); // lets the clock thread post the time
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getSupportActionBar().getTitle() + "   "
                + ((TextView) activity.findViewById(R.id.textView2)).getText());
        Menu menu = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            System.out.println("drawer: " + menu.getItem(i).getTitle());
        }
        for (String row : AppRun.rows(activity)) {
            System.out.println("to-do: " + row);
        }
        if (activity.findViewById(R.id.imageView).getVisibility() == View.VISIBLE) {
            System.out.println("(empty-list picture: no to-dos)");
        }
        if (activity.findViewById(R.id.new_Reminder).getVisibility() == View.VISIBLE) {
            System.out.println("[Add]");
        }
    }
}
