/*
 * Drives MainActivity as a user would: it seeds the storage files, launches, clicks views, dialogs
 * and drawer items, and then checks the list rows and the files. In data.txt each to-do is six
 * lines: id, title, description, date, time and category. Notifications.txt holds the same fields
 * with date and time moved ahead of the title. After an action that may start services, a test
 * calls services() before it reads a file or the rows. The dialog helpers act on whichever dialog
 * was shown last, so each one must be called right after the action that opens its dialog.
 */
package com.CyteTor.DoLy;

import static com.CyteTor.DoLy.AppRun.launch;
import static com.CyteTor.DoLy.AppRun.read;
import static com.CyteTor.DoLy.AppRun.row;
import static com.CyteTor.DoLy.AppRun.rows;
import static com.CyteTor.DoLy.AppRun.services;
import static com.CyteTor.DoLy.AppRun.write;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static final String[] BAKE = {"2", "Bake", "cookies", "22.12.2026", "16:00", "Home"};
    static final String[] CALL = {"3", "Call", "mum", "23.12.2026", "09:30", "Work"};
    /**
     * Same fields as BAKE, reordered for Notifications.txt: id, date, time, title, description,
     * category.
     */
    static final String[] BAKE_NOTI = {"2", "22.12.2026", "16:00", "Bake", "cookies", "Home"};
    static final String[] CALL_NOTI = {"3", "23.12.2026", "09:30", "Call", "mum", "Work"};

    /** Bake (Home) and Call (Work) saved in data.txt and Notifications.txt, both categories saved. */
    static MainActivity launchWithTwo() throws Exception {
        // Each record's six fields become six lines, with records back to back, so two to-dos give
        // twelve lines.
        write("data.txt", join(BAKE, CALL));
        write("Notifications.txt", join(BAKE_NOTI, CALL_NOTI));
        write("Kategories.txt", "Home", "Work");
        return launch();
    }

    static String[] join(String[]... records) {
        List<String> lines = new ArrayList<>();
        for (String[] record : records) {
            lines.addAll(asList(record));
        }
        // Flattens the records in the given order, so a record's fields are contiguous and records
        // follow each other.
        return lines.toArray(new String[0]);
    }

    /**
     * The same " | " joining AppRun.rows uses, so a record can be compared with a list row.
     */
    static String rowOf(String[] record) {
        return String.join(" | ", record);
    }

    static Dialog dialog() {
        // The last dialog shown anywhere in the app; a picker or choice dialog opened from another
        // dialog replaces it.
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static String hint(Dialog dialog, int id) {
        // A view with no hint set makes toString throw NullPointerException, which fails the test.
        return ((TextView) dialog.findViewById(id)).getHint().toString();
    }

    static Menu drawer(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    static void tap(MainActivity activity, int menuItem) {
        // Runs the drawer item's action as a tap would, without opening the drawer.
        drawer(activity).performIdentifierAction(menuItem, 0);
    }

    /** Taps the drawer's item of this category. */
    static void tapCategory(MainActivity activity, String name) {
        Menu menu = drawer(activity);
        // The first item whose title matches is tapped; with none, the AssertionError fails the
        // test with the name.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(name)) {
                tap(activity, menu.getItem(i).getItemId());
                return;
            }
        }
        throw new AssertionError("no drawer item " + name);
    }

    /** Taps to-do row i and returns the details dialog. */
    static Dialog details(MainActivity activity, int i) {
        ListView list = activity.findViewById(R.id.mylistview);
        // The row view and the id come from the list's own adapter, as a real tap would supply
        // them.
        list.performItemClick(row(activity, i), i, list.getAdapter().getItemId(i));
        return dialog();
    }

    static void pickDate(Dialog dialog, int year, int month, int day) {
        dialog.findViewById(R.id.date).performClick();
        // Clicking the date field opened a picker, which is now the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // The month is zero-based as in DatePickerDialog: 11 is stored as 12 and 0 as 01.
        picker.updateDate(year, month, day);
        ok(picker);
    }

    static void ok(AlertDialog picker) {
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the click posted to the main thread before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean visible(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launchListsSavedToDosAndCategoriesAndSchedulesTheReminderJob() throws Exception {
        MainActivity activity = launchWithTwo();

        assertEquals(asList(rowOf(BAKE), rowOf(CALL)), rows(activity));
        assertEquals("Home", drawer(activity).findItem(0).getTitle());
        assertEquals("Work", drawer(activity).findItem(1).getTitle());
        // With saved to-dos the empty-list picture is hidden and the Add button is shown.
        assertTrue(!visible(activity, R.id.imageView) && visible(activity, R.id.new_Reminder));
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Takes the first pending job as the reminder job.
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(124, job.getId());
        // The job repeats every 1800000 ms, which is 30 minutes.
        assertEquals(1800000, job.getIntervalMillis());
        assertEquals(NotiScheduler.class.getName(), job.getService().getClassName());
    }

    @Test
    public void launchWithNoToDosShowsTheEmptyListPicture() throws Exception {
        // Nothing is seeded, so the adapter has no rows and the empty-list picture shows.
        MainActivity activity = launch();

        assertEquals(asList(), rows(activity));
        assertTrue(visible(activity, R.id.imageView));
    }

    @Test
    public void addSavesTheToDoToTheListDataAndNotifications() throws Exception {
        write("Kategories.txt", "Home");
        MainActivity activity = launch();

        activity.findViewById(R.id.new_Reminder).performClick();
        Dialog add = dialog();
        type(add, R.id.name, "Bake");
        type(add, R.id.description, "cookies");
        pickDate(add, 2026, 11, 22);
        add.findViewById(R.id.time).performClick();
        TimePickerDialog time = (TimePickerDialog) dialog();
        time.updateTime(16, 0);
        ok(time);
        add.findViewById(R.id.type).performClick();
        // Item 0 of the category choice is Home, the only seeded category.
        shadowOf((AlertDialog) dialog()).clickOnItem(0);
        add.findViewById(R.id.save).performClick();
        services();

        // The first to-do added to an empty store is expected to get id 1.
        String[] saved = {"1", "Bake", "cookies", "22.12.2026", "16:00", "Home"};
        assertEquals(asList(rowOf(saved)), rows(activity));
        assertEquals(asList(saved), read("data.txt"));
        // The same to-do in the reminder order, with date and time before the title.
        assertEquals(asList("1", "22.12.2026", "16:00", "Bake", "cookies", "Home"), read("Notifications.txt"));
        assertTrue(!add.isShowing() && !visible(activity, R.id.imageView));
    }

    @Test
    public void anEmptyNameOnlyShowsTheHintWhenAddingAndEditing() throws Exception {
        MainActivity activity = launchWithTwo();

        activity.findViewById(R.id.new_Reminder).performClick();
        Dialog add = dialog();
        // Saving with no name only sets the hint; the dialog stays open.
        add.findViewById(R.id.save).performClick();
        assertEquals(activity.getString(R.string.newTodo_Name_Hint), hint(add, R.id.name));
        assertTrue(add.isShowing());

        details(activity, 0).findViewById(R.id.edit).performClick();
        Dialog edit = dialog();
        type(edit, R.id.name, "");
        edit.findViewById(R.id.save).performClick();
        assertEquals(activity.getString(R.string.newTodo_Name_Hint), hint(edit, R.id.name));
        assertTrue(edit.isShowing());

        // Running services afterwards shows that neither save wrote anything: the files still hold
        // exactly the seeded lines.
        services();
        assertEquals(asList(rowOf(BAKE), rowOf(CALL)), rows(activity));
        assertEquals(asList(join(BAKE, CALL)), read("data.txt"));
        assertEquals(asList(join(BAKE_NOTI, CALL_NOTI)), read("Notifications.txt"));
    }

    @Test
    public void tappingAToDoShowsItsDescription() throws Exception {
        MainActivity activity = launchWithTwo();

        Dialog details = details(activity, 1);

        // ItemID7 holds the description of the tapped to-do, here mum for row 1.
        assertEquals("mum", ((TextView) details.findViewById(R.id.ItemID7)).getText().toString());
        assertTrue(details.isShowing());
    }

    @Test
    public void editingTheTitleKeepsTheDateAndTheReminderFields() throws Exception {
        MainActivity activity = launchWithTwo();

        Dialog details = details(activity, 0);
        details.findViewById(R.id.edit).performClick();
        Dialog edit = dialog();
        // The edit dialog opens with the stored date already filled in.
        assertEquals("22.12.2026", ((TextView) edit.findViewById(R.id.date)).getText().toString());
        type(edit, R.id.name, "Bake bread");
        edit.findViewById(R.id.save).performClick();
        services();

        String[] edited = {"2", "Bake bread", "cookies", "22.12.2026", "16:00", "Home"};
        assertEquals(asList(rowOf(edited), rowOf(CALL)), rows(activity));
        assertEquals(asList(join(edited, CALL)), read("data.txt"));
        // The edited record changes only its title; the other fields and the second record stay as
        // they were.
        assertEquals(asList(join(new String[]{"2", "22.12.2026", "16:00", "Bake bread", "cookies", "Home"}, CALL_NOTI)),
                read("Notifications.txt"));
        assertTrue(!edit.isShowing() && !details.isShowing());
    }

    @Test
    public void aDatePickedWhileEditingIsSavedAsDayMonthYear() throws Exception {
        MainActivity activity = launchWithTwo();

        details(activity, 0).findViewById(R.id.edit).performClick();
        Dialog edit = dialog();
        // Month 0 with day 5 must be saved with two-digit day and month, 05 and 01.
        pickDate(edit, 2027, 0, 5);
        edit.findViewById(R.id.save).performClick();
        services();

        // Index 3 is the date in the data layout and index 1 in the reminder layout.
        assertEquals("05.01.2027", read("data.txt").get(3));
        assertEquals("05.01.2027", read("Notifications.txt").get(1));
    }

    @Test
    public void deleteInTheDetailsRemovesTheToDoEverywhere() throws Exception {
        MainActivity activity = launchWithTwo();

        Dialog details = details(activity, 0);
        details.findViewById(R.id.delete).performClick();
        services();

        assertEquals(asList(rowOf(CALL)), rows(activity));
        assertEquals(asList(CALL), read("data.txt"));
        assertEquals(asList(CALL_NOTI), read("Notifications.txt"));
        assertTrue(!details.isShowing());
    }

    @Test
    public void aRowsDeleteButtonMovesTheToDoToTheDeletedTasks() throws Exception {
        MainActivity activity = launchWithTwo();

        // Row 1 is Call; button2 is the row's own delete button.
        row(activity, 1).findViewById(R.id.button2).performClick();
        services();

        assertEquals(asList(rowOf(BAKE)), rows(activity));
        assertEquals(asList(BAKE), read("data.txt"));
        assertEquals(asList(BAKE_NOTI), read("Notifications.txt"));
        // The moved record gets id 0 in Deletet_Tasks.txt rather than its stored id 3.
        assertEquals(asList("0", "Call", "mum", "23.12.2026", "09:30", "Work"), read("Deletet_Tasks.txt"));
    }

    @Test
    public void aLongPressRemovesTheToDoFromTheListDataAndReminders() throws Exception {
        MainActivity activity = launchWithTwo();

        ListView list = activity.findViewById(R.id.mylistview);
        // Calls the listener directly with position 0 and id 2, Bake's stored id.
        list.getOnItemLongClickListener().onItemLongClick(list, row(activity, 0), 0, 2);
        services();

        assertEquals(asList(rowOf(CALL)), rows(activity));
        assertEquals(asList(CALL), read("data.txt"));
        assertEquals(asList(CALL_NOTI), read("Notifications.txt"));
    }

    @Test
    public void categoriesAreAddedByButtonOrEnterAndDeletedWithTheirToDos() throws Exception {
        // Shop is a second Home to-do, so deleting Home must remove both Bake and Shop.
        String[] shop = {"4", "Shop", "milk", "24.12.2026", "10:00", "Home"};
        write("data.txt", join(BAKE, shop, CALL));
        write("Kategories.txt", "Home", "Work");
        MainActivity activity = launch();

        tap(activity, R.id.nav_categories);
        Dialog categories = dialog();
        ListView list = categories.findViewById(R.id.lisst);
        View add = categories.findViewById(R.id.button5);
        assertEquals(2, list.getAdapter().getCount());
        // An empty name only sets the hint; the file checked below gets just Garden and Pets.
        add.performClick();
        assertEquals(activity.getString(R.string.kategory_hint), hint(categories, R.id.editText));
        type(categories, R.id.editText, "Garden");
        add.performClick();
        type(categories, R.id.editText, "Pets");
        // Enter pressed and released on the add button adds the category just as a click does.
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        add.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(asList("Home", "Work", "Garden", "Pets"), read("Kategories.txt"));
        // Drawer category items are looked up by item id, which matches their position: Home 0,
        // Work 1, Pets 3.
        assertEquals("Pets", drawer(activity).findItem(3).getTitle());

        // Row 0 of the category list is Home; its imageButton deletes it.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageButton).performClick();
        services();

        assertEquals(asList("Work", "Garden", "Pets"), read("Kategories.txt"));
        assertEquals(3, list.getAdapter().getCount());
        // No drawer item has id 0 once Home is gone.
        assertNull(drawer(activity).findItem(0));
        // Bake and Shop, the two Home to-dos, are gone; only Call remains.
        assertEquals(asList(CALL), read("data.txt"));
        assertEquals(asList(rowOf(CALL)), rows(activity));
    }

    @Test
    public void deletingACategoryKeepsAToDoOfAnotherCategoryNamedLikeIt() throws Exception {
        // The title is Home but the category is Work, so a match on any field other than the
        // category would wrongly remove it.
        String[] fix = {"3", "Home", "fix the roof", "23.12.2026", "09:30", "Work"};
        write("data.txt", join(BAKE, fix));
        write("Kategories.txt", "Home", "Work");
        MainActivity activity = launch();

        tap(activity, R.id.nav_categories);
        ListView list = dialog().findViewById(R.id.lisst);
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageButton).performClick();
        services();

        assertEquals(asList(fix), read("data.txt"));
        assertEquals(asList(rowOf(fix)), rows(activity));
    }

    @Test
    public void aCategoryFiltersTheListAndBecomesTheNewToDosCategory() throws Exception {
        MainActivity activity = launchWithTwo();

        tapCategory(activity, "Work");
        assertEquals(asList(rowOf(CALL)), rows(activity));
        activity.findViewById(R.id.new_Reminder).performClick();
        assertEquals("Work", ((TextView) dialog().findViewById(R.id.type)).getText().toString());

        tap(activity, R.id.all);
        assertEquals(asList(rowOf(BAKE), rowOf(CALL)), rows(activity));
    }

    @Test
    public void theFilterStillMatchesAfterACategoryIsDeleted() throws Exception {
        MainActivity activity = launchWithTwo();

        tap(activity, R.id.nav_categories);
        Dialog categories = dialog();
        ListView list = categories.findViewById(R.id.lisst);
        // Home is deleted and Garden is added in the same open dialog, which shifts the category
        // positions.
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageButton).performClick();
        type(categories, R.id.editText, "Garden");
        categories.findViewById(R.id.button5).performClick();
        services();

        // The filter must still match Work by name after the list shifted.
        tapCategory(activity, "Work");
        assertEquals(asList(rowOf(CALL)), rows(activity));
        tapCategory(activity, "Garden");
        // Garden has no to-dos, so the filtered list is empty and the picture shows.
        assertEquals(asList(), rows(activity));
        assertTrue(visible(activity, R.id.imageView));
    }

    @Test
    public void deletedTasksSurviveARestartAndAreRemovedForGood() throws Exception {
        MainActivity activity = launchWithTwo();
        // Moves Bake to the deleted tasks as entry 0.
        row(activity, 0).findViewById(R.id.button2).performClick();
        services();

        // A fresh launch reads the files again; row 0 is now Call, which is added as entry 1 after
        // Bake.
        activity = launch();
        row(activity, 0).findViewById(R.id.button2).performClick();
        services();
        assertEquals(asList("0", "Bake", "cookies", "22.12.2026", "16:00", "Home",
                "1", "Call", "mum", "23.12.2026", "09:30", "Work"), read("Deletet_Tasks.txt"));

        activity = launch();
        // Shows the deleted tasks, with their own ids; the Add button is hidden in this view.
        tap(activity, R.id.del);
        assertEquals(asList("0 | Bake | cookies | 22.12.2026 | 16:00 | Home",
                "1 | Call | mum | 23.12.2026 | 09:30 | Work"), rows(activity));
        assertTrue(!visible(activity, R.id.new_Reminder));

        // Deleting here removes the task for good: the row and its lines in Deletet_Tasks.txt are
        // gone.
        row(activity, 0).findViewById(R.id.button2).performClick();
        assertEquals(asList("1 | Call | mum | 23.12.2026 | 09:30 | Work"), rows(activity));
        assertEquals(asList("1", "Call", "mum", "23.12.2026", "09:30", "Work"), read("Deletet_Tasks.txt"));
    }

    @Test
    public void removingADeletedTaskKeepsOneWhoseDescriptionIsItsId() throws Exception {
        // The description "1" equals Call's id, so removal must match only the id field.
        String[] eggs = {"0", "Buy eggs", "1", "22.12.2026", "16:00", "Home"};
        String[] call = {"1", "Call", "mum", "23.12.2026", "09:30", "Work"};
        write("Deletet_Tasks.txt", join(eggs, call));
        MainActivity activity = launch();
        tap(activity, R.id.del);

        row(activity, 1).findViewById(R.id.button2).performClick();

        assertEquals(asList(rowOf(eggs)), rows(activity));
        assertEquals(asList(eggs), read("Deletet_Tasks.txt"));
    }

    @Test
    public void closingTheScreenEndsItsClock() throws Exception {
        ActivityController<MainActivity> screen = AppRun.open();
        // Reads the screen's private clock thread through reflection, as it is not exposed.
        Field field = MainActivity.class.getDeclaredField("t");
        field.setAccessible(true);
        Thread clock = (Thread) field.get(screen.get());

        screen.pause().stop().destroy();
        // Waits at most one second for the thread to end after destroy.
        clock.join(1000);

        assertFalse(clock.isAlive());
    }

    @Test
    public void settingsShowsComingSoon() throws Exception {
        MainActivity activity = launch();

        tap(activity, R.id.nav_settings);

        assertEquals("Coming Soon!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRatePromptShowsOnTheFifteenthLaunch() throws Exception {
        // Each launch clears AppRate's singleton, yet the count still reaches the prompt, so the
        // count is kept outside that singleton; launches 1 to 14 show no dialog.
        for (int i = 1; i < 15; i++) {
            launch();
            assertNull(ShadowDialog.getLatestDialog());
        }
        MainActivity activity = launch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title must be the rate library's own title string.
        assertEquals(activity.getString(hotchemi.android.rate.R.string.rate_dialog_title), shadowOf(prompt).getTitle());
        assertTrue(prompt.isShowing());
    }
}
