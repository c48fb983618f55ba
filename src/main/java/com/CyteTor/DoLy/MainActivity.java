package com.CyteTor.DoLy;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import hotchemi.android.rate.AppRate;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements the callback interfaces of the three adapters, each of which is constructed with this
 * activity as its context.
 */
public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, CatListAdapter.catdel,delToDoListAdapter.delItem,ToDoListAdapter.addToDel {
    /**
     * Number of strings per record in Data and delItems; loops step by it, and the last record's
     * ID sits at size minus Slots, e.g. index 12 when the list holds 18 entries.
     */
    int Slots = 6;
    /**
     * Offset of the category inside a record, so categories sit at indices 5, 11, 17 and so on.
     */
    int contr_Slot = 5;
    TextView time;
    /**
     * Clock thread started in onCreateOptionsMenu and interrupted in onDestroy.
     */
    private Thread t;
    /**
     * Created on the UI thread, it lets the clock thread post label updates back to that thread.
     */
    private Handler hand;
    private Datareceiver del;
    ListView listV,Kategorien;
    ImageView img;
    String tim,Datum,path,Type;
    EditText edit;
    /**
     * Types holds category names, Data the task records in groups of Slots, delItems the
     * deleted-task records in the same grouping.
     */
    ArrayList<String> Types,Data,delItems;
    /**
     * Holds pairs of category name and menu item id as strings, e.g. [Work, 0, Home, 1], so
     * catdelf can find the menu id for a name.
     */
    ArrayList<String> navItems = new ArrayList<String>();
    NavigationView navigationView;
    /**
     * itemlid is the highest menu item id given to a category; lastID is the highest task ID, and
     * each new task takes lastID + 1.
     */
    int itemlid,lastID;
    Resources r;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mmain);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Open and close NavDrawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.app_name, R.string.action_settings);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Each storage permission is requested with request code 1; the request is asynchronous,
        // so the rest of onCreate runs before the user answers.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //Give permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},1);
        }
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            //Give permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }
        //Resources for languages
        r = getResources();
        //for ratings
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(15)
                .setRemindInterval(2)
                .monitor();
        // Show a dialog if meets conditions
        AppRate.showRateDialogIfMeetsConditions(this);
        //Start Notischeduler with Job
        final SharedPreferences p = getPreferences(MODE_PRIVATE);
        // The flag defaults to true and is set false and committed before scheduling, so the job
        // is scheduled only while this activity's preferences hold no false value for it.
        if(p.getBoolean("noti",true)){
            Log.d("notifyy","set up NotiScheduler");
            SharedPreferences.Editor e = p.edit();
            e.putBoolean("noti",false);
            e.commit();
            ComponentName componentName = new ComponentName(this, NotiScheduler.class);
            // Job id 124 runs NotiScheduler every 1800000 ms, which is 30 minutes.
            JobInfo info = new JobInfo.Builder(124, componentName)
                    .setPeriodic(1800000)
                    .build();
            JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            scheduler.schedule(info);
        }

        // Navigation Drawer
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        listV = findViewById(R.id.mylistview);
        img = findViewById(R.id.imageView);
        Types = new ArrayList<String>();
        // Appends the saved categories to Types, so Types must already exist; a missing file
        // leaves it empty.
        Kat(false);
        Type = r.getString(R.string.category_undefined);
        // Passes no list; Data itself is filled only when the "return_Data" broadcast reaches
        // Datareceiver.
        GetFileData.startGFD(this,null);
        delItems = new ArrayList<String>();
        path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ToDoStorage";
        // Loads Deletet_Tasks.txt into delItems; path was assigned just before because getdel
        // builds the file from it.
        getdel(false);
        //get List
        del = new Datareceiver();
        IntentFilter filter = new IntentFilter(
                "return_Data");
        // Local broadcasts with action "return_Data" go to Datareceiver until onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(del,filter);
        //set onClik and dialog
        final SimpleDateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
        // Adds 86,400,000 ms (24 × 60 × 60 × 1000) to now, so the default task date is tomorrow,
        // e.g. the 31st of a month formats as the 1st of the next month.
        long yourmilliseconds = new Date().getTime() + (24 * 60 * 60 * 1000);
        Datum = sdfDate.format(new Date(yourmilliseconds));
        FloatingActionButton Add = findViewById(R.id.new_Reminder);
        Add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh dialog is built on each tap; only Datum and lastID carry over between
                // dialogs.
                final Dialog dialog= new Dialog(MainActivity.this);
                dialog.setContentView(R.layout.nentrydialog);
                //Name
                final EditText Name = dialog.findViewById(R.id.name);
                //Description
                final EditText Description = dialog.findViewById(R.id.description);
                //Date
                final TextView Date = dialog.findViewById(R.id.date);
                Date.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Writes the picked date to both the label and Datum, and Datum is what
                        // Save stores, so the date picked last is also the default for later new
                        // tasks.
                        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month,
                                                  int day) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.YEAR, year);
                                // DatePicker passes 0-based months, matching Calendar.MONTH, so
                                // day 5 of month index 2 formats as 05.03 followed by the year.
                                cal.set(Calendar.MONTH, month);
                                cal.set(Calendar.DAY_OF_MONTH, day);
                                String newDate = sdfDate.format(cal.getTime());
                                Date.setText(newDate);
                                Datum = newDate;
                            }

                        };
                        // The picker always opens on tomorrow, whatever Datum currently holds.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date(new Date().getTime() + (24*60*60*1000)));
                        int y = cal.get(Calendar.YEAR);
                        int m = cal.get(Calendar.MONTH);
                        int d = cal.get(Calendar.DAY_OF_MONTH);
                        new DatePickerDialog(MainActivity.this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,date,y,m,d).show();
                    }
                });
                //Time
                final TextView Time = dialog.findViewById(R.id.time);
                Time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Formats the picked time as HH:mm, e.g. hour 9 and minute 5 become
                        // "09:05".
                        TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                Calendar cal = Calendar.getInstance();
                                cal.set(Calendar.HOUR_OF_DAY, hour);
                                cal.set(Calendar.MINUTE, minute);
                                String myFormat = "HH:mm";
                                SimpleDateFormat sdfTime = new SimpleDateFormat(myFormat);
                                String Zeit = sdfTime.format(cal.getTime());
                                Time.setText(Zeit);
                            }
                        };
                        // Opens the picker at the current hour and minute in 24-hour mode (the
                        // final true).
                        Calendar cal = Calendar.getInstance();
                        Date now = cal.getTime();
                        int hour = now.getHours();
                        int minute = now.getMinutes();
                        new TimePickerDialog(MainActivity.this,DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,time,hour,minute,true).show();
                    }
                });
                //Type
                final TextView Category = dialog.findViewById(R.id.type);
                // A new task's category defaults to the category currently shown.
                Category.setText(Type);
                Category.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle(r.getString(R.string.newTodo_Categories));
                        // Copies Types into an array for setItems; the picked index i maps
                        // straight back to Types.get(i), so Types must not change while the
                        // chooser is open.
                        final String[] Eventtypes = new String[Types.size()];
                        for (int x = 0; x < Types.size(); x++) {
                            Eventtypes[x] = Types.get(x);
                        }
                        builder.setItems(Eventtypes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Category.setText(Types.get(i));
                                dialogInterface.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                });

                //Ready Button
                Button Save = dialog.findViewById(R.id.save);
                Save.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //STring IDs for saving Data
                        String ID = Integer.toString(lastID+1);lastID++;
                        String Title = Name.getText().toString();
                        String Info = Description.getText().toString();
                        String Date = Datum;
                        String Time2 = Time.getText().toString();
                        String Kat = Category.getText().toString();
                        // An empty title only shows the hint; nothing is saved and the dialog
                        // stays open.
                        if(Title.equals("")){
                            Name.setHint(r.getString(R.string.newTodo_Name_Hint));
                        }else{
                            // Appends the record to Data and sends the updated list to startGFD.
                            save(ID,Title,Info,Date,Time2,Kat);
                            img.setVisibility(View.INVISIBLE);
                            listV.setAdapter(new ToDoListAdapter(MainActivity.this, Data,Slots,contr_Slot,Type));
                            //Notification Data save
                            path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ToDoStorage";
                            File direct = new File(path);
                            direct.mkdirs();
                            File Noti = new File(path,"Notifications.txt");
                            try {
                                // true opens the file for appending. Each entry adds six lines in
                                // the order ID, date, time, title, info, category, which differs
                                // from a record in Data (ID, title, info, date, time, category).
                                FileWriter fw = new FileWriter(Noti,true);

                                fw.write(ID); fw.write(System.getProperty("line.separator"));
                                fw.write(Datum); fw.write(System.getProperty("line.separator"));
                                fw.write(Time2); fw.write(System.getProperty("line.separator"));
                                fw.write(Title); fw.write(System.getProperty("line.separator"));
                                fw.write(Info); fw.write(System.getProperty("line.separator"));
                                fw.write(Kat); fw.write(System.getProperty("line.separator"));
                                fw.flush();
                                fw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The dialog closes even if writing the notification entry failed,
                            // because the exception is only printed.
                            dialog.dismiss();
                        }

                    }
                });

                dialog.show();
            }
        });
    }

    /**
     * Appends the six fields in record order and hands the whole list to startGFD; Data must
     * already have been assigned by Datareceiver.
     */
    private void save(String ID,String titel,String Info,String Date,String Time,String Kat){
        Data.add(ID);
        Data.add(titel);
        Data.add(Info);
        Data.add(Date);
        Data.add(Time);
        Data.add(Kat);
        GetFileData.startGFD(MainActivity.this,Data);
    }

    /**
     * Finds records whose ID field (offset 0) equals Itemid and removes all six of their entries,
     * then sends the list to startGFD.
     */
    private void delete(String Itemid){
        for(int i = 0;i<Data.size(); i = i+Slots){
            if(Data.get(i).equals(Itemid)) {
                for(int x = 1;x<=Slots;x++){
                    // Removes from the record's last index down to its first, e.g. for i = 6 it
                    // removes 11, 10, 9, 8, 7, 6, so each index still points into the same record
                    // when removed.
                    Data.remove(i+Slots-x);
                }
            }
        }
        GetFileData.startGFD(MainActivity.this,Data);
    }

    /**
     * With save true it rewrites Kategories.txt from Types; with false it appends the file's lines
     * to Types.
     */
    private void Kat(boolean save){
        File File = new File(getFilesDir(),"Kategories.txt");
        if(save){
            try {
                // FileWriter without the append flag truncates the file, so after each save it
                // holds exactly Types, one name per line.
                FileWriter fw = new FileWriter(File);
                for(int i = 0;i<Types.size();i++){
                    fw.write(Types.get(i));fw.write(System.getProperty("line.separator"));
                }
                fw.flush();
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            try {
                // A missing file throws FileNotFoundException, which is caught, leaving Types as
                // it was.
                FileReader fr = new FileReader(File);
                BufferedReader br = new BufferedReader(fr);

                String line = br.readLine();
                while(line != null)
                {
                    // Blank lines are skipped so no empty category name enters Types.
                    if(!line.equals("")){
                        Types.add(line);
                    }
                    line = br.readLine();
                }

                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void getdel(boolean save){
        File delTasks = new File(path,"Deletet_Tasks.txt");
        if(save){
            try {
                FileWriter fw = new FileWriter(delTasks);
                for(int i = 0;i<delItems.size();i++){
                    fw.write(delItems.get(i));fw.write(System.getProperty("line.separator"));
                }
                fw.flush();
                fw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{
            try {
                FileReader fr = new FileReader(delTasks);
                BufferedReader br = new BufferedReader(fr);

                String line = br.readLine();
                while(line != null)
                {
                    // Unlike Kat, blank lines are kept, so an empty field does not shift the
                    // six-line grouping of the records.
                    delItems.add(line);
                    line = br.readLine();
                }

                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every branch ends by closing the drawer and returning true, which marks the item as
        // selected.
        int id = item.getItemId();
        final FloatingActionButton Add = findViewById(R.id.new_Reminder);
        if (id == R.id.nav_settings) {
            Toast.makeText(this,"Coming Soon!!!",Toast.LENGTH_SHORT).show();
        } else if (id == R.id.all) {
            // The empty-list image shows only when Data holds no records at all.
            if(Data.size() == 0){
                img.setVisibility(View.VISIBLE);
            }else {
                img.setVisibility(View.INVISIBLE);
            }
            Add.setVisibility(View.VISIBLE);
            // Resets the shown category to the undefined-category string, which new tasks then
            // default to.
            Type = r.getString(R.string.category_undefined);
            listV.setAdapter(new ToDoListAdapter(MainActivity.this,Data,Slots,contr_Slot,Type));

        } else  if (id == R.id.nav_categories) {
            // Kategorien and edit are kept in fields so the listeners below and catdelf can reach
            // this dialog's list and text box.
            final Dialog d = new Dialog(MainActivity.this);
            d.setContentView(R.layout.categories);
            Kategorien = d.findViewById(R.id.lisst);
            Kategorien.setAdapter(new CatListAdapter(MainActivity.this,Types));
            edit = d.findViewById(R.id.editText);
            ImageButton add = d.findViewById(R.id.button5);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(edit.getText().toString().equals("")){
                        edit.setHint(r.getString(R.string.kategory_hint));
                    }else{
                        // Kat(true) rewrites the whole category file after each addition.
                        Types.add(edit.getText().toString());Kat(true);
                        NavigationView nav = findViewById(R.id.nav_view);
                        Menu menu = nav.getMenu();
                        // The new item gets id itemlid + 1 in the categories group with order 2,
                        // e.g. after three categories loaded with ids 0 to 2 it gets id 3.
                        menu.add(R.id.categories, itemlid + 1, 2, Types.get(Types.size() - 1)).setCheckable(true);
                        itemlid++;
                        // Records the new name and id pair so catdelf can later remove this menu
                        // item.
                        navItems.add(Types.get(Types.size()-1));
                        navItems.add(Integer.toString(itemlid));
                        Kategorien.setAdapter(new CatListAdapter(MainActivity.this,Types));
                        edit.setText("");
                    }
                }
            });
            // Repeats the add-button logic for the Enter key; only ACTION_DOWN is handled, so one
            // press adds once, and true consumes the key.
            add.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {
                    if(keyEvent.getAction() != KeyEvent.ACTION_DOWN)
                        return false;
                    if(i==KeyEvent.KEYCODE_ENTER){
                        if(edit.getText().toString().equals("")){
                            edit.setHint(r.getString(R.string.kategory_hint));
                        }else{
                            Types.add(edit.getText().toString());Kat(true);
                            NavigationView nav = findViewById(R.id.nav_view);
                            Menu menu = nav.getMenu();
                            menu.add(R.id.categories, itemlid + 1, 2, Types.get(Types.size() - 1)).setCheckable(true);
                            itemlid++;
                            navItems.add(Types.get(Types.size()-1));
                            navItems.add(Integer.toString(itemlid));
                            Kategorien.setAdapter(new CatListAdapter(MainActivity.this,Types));
                            edit.setText("");
                        }
                        return true;
                    }
                    return false;
                }
            });
            d.show();
        }  else  if (id == R.id.del) {
            // The deleted-tasks view hides the add button; with no deleted tasks the adapter is
            // cleared rather than built on an empty list.
            Add.setVisibility(View.INVISIBLE);
            img.setVisibility(View.INVISIBLE);
            if(delItems.size() != 0){
                listV.setAdapter(new delToDoListAdapter(MainActivity.this,delItems,Slots));
            }else{
                listV.setAdapter(null);
            }
        }else{
            // A category item's title is its category; its id stops matching its index in Types
            // once a category has been deleted.
            listV.setAdapter(new ToDoListAdapter(MainActivity.this,Data,Slots,contr_Slot,item.getTitle().toString()));
            Type = item.getTitle().toString();
            Add.setVisibility(View.VISIBLE);
            img.setVisibility(View.VISIBLE);
            // Shows the empty image unless some record's category field equals Type, e.g. with
            // categories at indices 5 and 11 a match on either hides it.
            for(int i = contr_Slot; i<Data.size(); i = i+Slots){
                if(Data.get(i).equals(Type)){
                    img.setVisibility(View.INVISIBLE);
                }
            }
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Starts a clock thread that writes HH:mm into this label, then adds one menu item per
        // category.
        time = findViewById(R.id.textView2);

        hand = new Handler();
        t = new Thread() {
            @Override
            public void run() {
                // Updates the clock every five seconds until onDestroy interrupts the thread.
                while (true) {
                    Date now = new Date();
                    // The Runnable reads tim when it runs on the UI thread, so it shows the value
                    // written last.
                    SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
                    tim = sdfTime.format(now);
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            time.setText(tim);
                        }
                    });
                    try {
                        Thread.sleep(5 * 1000); // Waits for five seconds
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        };
        t.start();

        NavigationView nav = findViewById(R.id.nav_view);
        //Navigation Drawer
        Menu KategoriesMenu = nav.getMenu();
        // Adds each category in Types to the drawer menu.
        for(int i = 0;i<Types.size();i++){
            // Each category's item id is its index in Types at launch. navItems gets the matching
            // name and id pair.
            KategoriesMenu.add(R.id.categories , i, 2, Types.get(i)).setCheckable(true);
            navItems.add(Types.get(i));
            navItems.add(Integer.toString(i));
        }
        // With no categories itemlid becomes -1, so the first category added later gets id 0.
        itemlid = Types.size()-1;
        return true;
    }

    @Override
    public void catdelf(String name) {
        Menu KATS = navigationView.getMenu();
        for(int i = 0;i<navItems.size();i = i+2){
            if(navItems.get(i).equals(name)) {
                // Removes the menu item, then the pair from the top down; stepping i back by 2
                // makes the loop recheck the same index, e.g. [A, 0, B, 1] deleting A leaves [B,
                // 1] scanned from index 0.
                KATS.removeItem(Integer.parseInt(navItems.get(i + 1)));
                navItems.remove(i + 1);
                navItems.remove(i);
                i = i-2;
            }
        }
        // ArrayList.remove(Object) drops only the first equal name, and Kat(true) rewrites the
        // file from the result.
        Types.remove(name);Kat(true);
        // Kategorien is the list inside the categories dialog, assigned when that dialog is
        // opened.
        Kategorien.setAdapter(new CatListAdapter(MainActivity.this,Types));
        //Del Data of this Cat
        for(int i = contr_Slot;i<Data.size(); i = i+Slots){
            // Only the category field at offset 5 of each record is compared, so the record spans
            // i-5 to i. It is removed from its last entry back to its ID so the lower indices stay
            // valid, and the scan goes on from the record that moved into its place.
            if(Data.get(i).equals(name)) {
                Data.remove(i);
                Data.remove(i-1);
                Data.remove(i-2);
                Data.remove(i-3);
                Data.remove(i-4);
                Data.remove(i-5);
                i = i-Slots;
            }
        }
        // Sends the list without the removed tasks to startGFD.
        GetFileData.startGFD(MainActivity.this,Data);
    }

    @Override
    public void delItem(ArrayList data) {
        delItems = data;
        getdel(true);
        if(delItems.size() != 0){
            listV.setAdapter(new delToDoListAdapter(MainActivity.this,delItems,Slots));
        }else{
            listV.setAdapter(null);
        }

    }

    @Override
    public void addToDel(String[] strings) {
        // More than 5 entries means at least one full record, whose ID is at size minus Slots;
        // e.g. with one record of ID "0" the new record gets "1"; otherwise numbering starts at
        // "0".
        if(delItems.size() > contr_Slot){
            delItems.add(Integer.toString( Integer.parseInt(delItems.get(delItems.size()-Slots)) + 1));
        }else{
            delItems.add("0");
        }
        // The fields go in from strings[4] down to strings[0], after the new ID; the view is not
        // rebuilt here, only the file is rewritten.
        delItems.add(strings[4]);
        delItems.add(strings[3]);
        delItems.add(strings[2]);
        delItems.add(strings[1]);
        delItems.add(strings[0]);
        getdel(true);
    }

    /**
     * Rewrites Notifications.txt without the six-line entries whose first line equals ID.
     */
    public void delIDData(String ID){
        // This local path shadows the field, which stays unchanged.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ToDoStorage";
        File Noti = new File(path,"Notifications.txt");
        ArrayList<String> Dataself = new ArrayList<String>();
        try {
            // A missing file throws FileNotFoundException, which is caught, so nothing is written.
            FileReader fr = new FileReader(Noti);
            BufferedReader br = new BufferedReader(fr);

            String line = br.readLine();
            while (line != null) {
                Dataself.add(line);
                line = br.readLine();
            }
            br.close();
            for (int i = 0; i < Dataself.size(); i = i + 6) {
                if (Dataself.get(i).equals(ID)) {
                    for (int x = 1; x <= 6; x++) {
                        Dataself.remove(i + 6 - x);
                    }
                }
            }
            // Opening without the append flag truncates the file, which is then filled from the
            // remaining lines.
            FileWriter fw = new FileWriter(Noti);
            for (int e = 0; e < Dataself.size(); e++) {
                fw.write(Dataself.get(e));fw.write(System.getProperty("line.separator"));
            }
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Ends the clock thread and stops the receiver, so neither keeps the closed screen.
        if (t != null) {
            t.interrupt();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(del);
        super.onDestroy();
    }

    /**
     * Takes the task list from each "return_Data" broadcast, resets lastID, rebuilds the list and
     * installs the row click and long-click handlers.
     */
    private class Datareceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final Bundle extras = intent.getExtras();
            // Replaces Data with the list from the "DataList" extra; every later edit in this
            // activity changes this list object.
            Data = extras.getStringArrayList("DataList");
            if(Data.size() != 0){
                // lastID is the ID of the last record, e.g. with 12 entries the ID at index 6; an
                // empty list resets it to 0.
                lastID = Integer.parseInt(Data.get(Data.size() - Slots));
            }else{
                lastID = 0;
            }
            // The image is only shown here, never hidden, when the list is non-empty.
            if(Data.size() == 0){
                img.setVisibility(View.VISIBLE);
            }
            listV.setAdapter(new ToDoListAdapter(MainActivity.this,Data,Slots,contr_Slot,Type));
            // Listeners are set again on every broadcast, replacing the earlier ones.
            listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
                    // The tapped row's description view; its text is copied into the detail dialog
                    // just before it is shown.
                    TextView Des = view.findViewById(R.id.itemID3);
                    final Dialog d = new Dialog(MainActivity.this);
                    d.setContentView(R.layout.showmore);
                    // A transparent decor view lets the showmore layout's own background show.
                    d.getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
                    TextView Des2 = d.findViewById(R.id.ItemID7);
                    Button b = d.findViewById(R.id.edit);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            // Prefills the edit dialog from the tapped row's views itemID2 to
                            // itemID6, in record order: title, info, date, time, category.
                            final Dialog nd= new Dialog(MainActivity.this);
                            nd.setContentView(R.layout.nentrydialog);
                            //Name
                            final EditText Name = nd.findViewById(R.id.name);
                            Name.setText(((TextView) view.findViewById(R.id.itemID2)).getText().toString());
                            //Description
                            final EditText Description = nd.findViewById(R.id.description);
                            Description.setText(((TextView) view.findViewById(R.id.itemID3)).getText().toString());
                            //Date
                            final TextView Date = nd.findViewById(R.id.date);
                            Date.setText(((TextView) view.findViewById(R.id.itemID4)).getText().toString());
                            Date.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view3) {

                                    // Unlike the new-task dialog, picking here changes only the
                                    // label, not Datum.
                                    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                                        @Override
                                        public void onDateSet(DatePicker view, int year, int month,
                                                              int day) {
                                            Calendar cal = Calendar.getInstance();
                                            cal.set(Calendar.YEAR, year);
                                            cal.set(Calendar.MONTH, month);
                                            cal.set(Calendar.DAY_OF_MONTH, day);
                                            DateFormat sdfDate = new SimpleDateFormat("dd.MM.yyyy");
                                            String newDate = sdfDate.format(cal.getTime());
                                            Date.setText(newDate);
                                        }

                                    };
                                    // The picker opens on tomorrow, not on the date the dialog
                                    // shows.
                                    Calendar cal = Calendar.getInstance();
                                    cal.setTime(new Date(new Date().getTime() + (24*60*60*1000)));
                                    int y = cal.get(Calendar.YEAR);
                                    int m = cal.get(Calendar.MONTH);
                                    int d = cal.get(Calendar.DAY_OF_MONTH);
                                    new DatePickerDialog(MainActivity.this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,date,y,m,d).show();
                                }
                            });
                            //Time
                            final TextView Time = nd.findViewById(R.id.time);
                            Time.setText(((TextView) view.findViewById(R.id.itemID5)).getText().toString());
                            Time.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view3) {
                                    TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
                                        @Override
                                        public void onTimeSet(TimePicker view, int hour, int minute) {
                                            Calendar cal = Calendar.getInstance();
                                            cal.set(Calendar.HOUR_OF_DAY, hour);
                                            cal.set(Calendar.MINUTE, minute);
                                            String myFormat = "HH:mm";
                                            SimpleDateFormat sdfTime = new SimpleDateFormat(myFormat);
                                            String Zeit = sdfTime.format(cal.getTime());
                                            Time.setText(Zeit);
                                        }
                                    };
                                    Calendar cal = Calendar.getInstance();
                                    Date now = cal.getTime();
                                    int hour = now.getHours();
                                    int minute = now.getMinutes();
                                    new TimePickerDialog(MainActivity.this,DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT,time,hour,minute,true).show();
                                }
                            });
                            //KAtegorie (Type)
                            final TextView Category = nd.findViewById(R.id.type);
                            Category.setText(((TextView) view.findViewById(R.id.itemID6)).getText().toString());
                            Category.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view3) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                    builder.setTitle(r.getString(R.string.newTodo_Categories));
                                    final String[] Eventtypes = new String[Types.size()];
                                    for (int x = 0; x < Types.size(); x++) {
                                        Eventtypes[x] = Types.get(x);
                                    }
                                    builder.setItems(Eventtypes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Category.setText(Types.get(i));
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.create().show();
                                }
                            });
                            //Save Button
                            Button save = nd.findViewById(R.id.save);
                            save.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view4) {
                                        // The task's ID comes from the tapped row's itemID1 view.
                                        String ID = ((TextView) view.findViewById(R.id.itemID1)).getText().toString();
                                        String Title = Name.getText().toString();
                                        String Info = Description.getText().toString();
                                        // The date is the one the edit dialog's Date view shows.
                                        String Date = ((TextView) nd.findViewById(R.id.date)).getText().toString();
                                        String Time2 = Time.getText().toString();
                                        String Kat = Category.getText().toString();
                                        // An empty title only shows the hint and keeps both
                                        // dialogs open.
                                        if(Title.equals("")) {
                                            Name.setHint(r.getString(R.string.newTodo_Name_Hint));
                                        }else{
                                            // Updates every record whose ID matches, overwriting
                                            // offsets 1 to 5 with the dialog values.
                                            for (int x = 0; x < Data.size(); x = x + Slots) {
                                                if (Data.get(x).equals(ID)) {
                                                    Data.set(x + 1, Title);
                                                    Data.set(x + 2, Info);
                                                    Data.set(x + 3, Date);
                                                    Data.set(x + 4, Time2);
                                                    Data.set(x + 5, Kat);
                                                }
                                            }
                                            // The edited list goes to startGFD before the
                                            // notification file is updated, so a file error does
                                            // not stop that update.
                                            GetFileData.startGFD(MainActivity.this, Data);
                                            //Save Notifications
                                            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ToDoStorage";
                                            File direct = new File(path);
                                            direct.mkdirs();
                                            File Noti = new File(path, "Notifications.txt");
                                            try {
                                                FileReader fr = new FileReader(Noti);
                                                BufferedReader br = new BufferedReader(fr);

                                                ArrayList<String> Dataself = new ArrayList<String>();
                                                String line = br.readLine();
                                                while (line != null) {
                                                    Dataself.add(line);
                                                    line = br.readLine();
                                                }
                                                // The same record update is applied to the
                                                // notifications file, whose six-line entries keep
                                                // their own order: ID, date, time, title, info,
                                                // category.
                                                for (int x = 0; x < Dataself.size(); x = x + 6) {
                                                    if (Dataself.get(x).equals(ID)) {
                                                        Dataself.set(x + 1, Date);
                                                        Dataself.set(x + 2, Time2);
                                                        Dataself.set(x + 3, Title);
                                                        Dataself.set(x + 4, Info);
                                                        Dataself.set(x + 5, Kat);
                                                    }
                                                }
                                                // The file is truncated and rewritten from the
                                                // updated lines.
                                                FileWriter fw = new FileWriter(Noti);
                                                for (int b = 0; b < Dataself.size(); b++) {
                                                    fw.write(Dataself.get(b));fw.write(System.getProperty("line.separator"));
                                                }
                                                fw.flush();
                                                fw.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            // Closes both the edit dialog and the detail dialog it
                                            // was opened from.
                                            img.setVisibility(View.INVISIBLE);
                                            listV.setAdapter(new ToDoListAdapter(MainActivity.this, Data, Slots, contr_Slot, Type));
                                            nd.dismiss();
                                            d.dismiss();
                                        }
                                }
                            });
                            nd.show();
                        }
                    });
                    Button del = d.findViewById(R.id.delete);
                    del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view2) {
                            // Deletes the task from Data and from Notifications.txt, then rebuilds
                            // the list and shows the image if no task is left.
                            String IDdata = ((TextView) view.findViewById(R.id.itemID1)).getText().toString();
                            delete(IDdata);
                            delIDData(IDdata);
                            if(Data.size() == 0){
                                img.setVisibility(View.VISIBLE);
                            }
                            listV.setAdapter(new ToDoListAdapter(MainActivity.this,Data,Slots,contr_Slot,Type));
                            d.dismiss();
                        }
                    });
                    Des2.setText(Des.getText());
                    d.show();
                }
            });
            listV.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    String ID = ((TextView) view.findViewById(R.id.itemID1)).getText().toString();
                    // Like the delete button in the detail dialog, this removes the entry from
                    // Data and from Notifications.txt.
                    delete(ID);
                    delIDData(ID);
                    if(Data.size() == 0){
                        img.setVisibility(View.VISIBLE);
                    }
                    listV.setAdapter(new ToDoListAdapter(MainActivity.this,Data,Slots,contr_Slot,Type));
                    // Returning true consumes the long press, so the item click handler does not
                    // also run for it.
                    return true;
                }
            });
        }
    }
}
