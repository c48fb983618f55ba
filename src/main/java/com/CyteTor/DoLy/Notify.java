package com.CyteTor.DoLy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Notify extends Service {

    ArrayList<String> Data;
    Handler handler;
    int ID;
    String Title;
    String Text;
    String Type;

    public Notify(){

        Data = new ArrayList<>();
    }

    /**
     * A Thread can be started only once, so this scan runs at most once per service instance.
     */
    Thread t = new Thread(){

        @Override
        public void run() {
            Log.d("notifyy", "Thread in NotiScheduler");

            Data = getData();

            if(!(Data.size() == 0)){

                for(int i = 0; i + 5 < Data.size(); i += 6){

                    Calendar calendar = Calendar.getInstance();
                    String[] date = Data.get(i + 1).split("\\.");
                    String[] time = Data.get(i + 2).split(":");

                    if(date.length < 3 || time.length < 2){continue;} //Skip incomplete entries

                    int parsedID;
                    try {
                        // The date parts arrive as [day, month, year]. The month is lowered by one
                        // because Calendar counts months from zero. Seconds and milliseconds stay
                        // at the current time.
                        calendar.set(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]), Integer.parseInt(time[0]), Integer.parseInt(time[1]));
                        parsedID = Integer.parseInt(Data.get(i));
                    } catch (NumberFormatException e) {
                        // Any non-numeric date, time or ID skips the entry and leaves it in the
                        // file.
                        continue;
                    }
                    // 2,100,000 ms = 35 * 60 * 1000, the look-ahead window.
                    long interval = new Date().getTime() + 2100000; //35min

                    Date date1 = new Date(interval); //35min

                    // Also true for times already past, so entries missed earlier fire on the next
                    // scan.
                    if(date1.after(calendar.getTime())){ //If the notification is due within the next 35min

                        // The Runnable copies these fields when it is made, so the next match cannot
                        // overwrite them before it runs.
                        ID = parsedID;
                        Title = Data.get(i + 3);
                        Text = Data.get(i + 4);
                        Type = Data.get(i + 5);
                        // Deletes the entry from the file while Data, the list read at the start,
                        // stays unchanged, which keeps this loop's indexes stable.
                        delIDData(Data.get(i));

                        // onStartCommand runs on the main thread, so this Handler moves the
                        // notification work there from thread t.
                        handler.post(new Runnable() {
                            final int ID = Notify.this.ID;
                            final String Title = Notify.this.Title, Text = Notify.this.Text, Type = Notify.this.Type;

                            @Override
                            public void run() {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Chekc the API level is high enough to use "NotificationChannel"

                                    // The channel uses Type as its ID and its name, which gives
                                    // one high-importance channel per type; setChannelId then
                                    // routes the notification to it.
                                    NotificationChannel notificationChannel = new NotificationChannel(Type, Type, NotificationManager.IMPORTANCE_HIGH);
                                    notificationChannel.enableLights(true);
                                    notificationChannel.setLightColor(Color.RED);
                                    notificationChannel.enableVibration(true);

                                    Notification notification = new NotificationCompat.Builder(Notify.this)
                                            .setContentTitle(Title)
                                            .setContentText(Text)
                                            .setAutoCancel(true)
                                            .setSmallIcon(R.drawable.ic_background)
                                            .setChannelId(Type)
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(Text))
                                            .setContentIntent(PendingIntent.getActivity(Notify.this, 0, new Intent(Notify.this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                                            .build();

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.createNotificationChannel(notificationChannel);
                                    // Reusing an ID replaces the notification already shown under
                                    // it.
                                    notificationManager.notify(ID, notification);
                                } else { //API level is to low, deault notification

                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(Notify.this);
                                    builder.setContentTitle(Title)
                                            .setContentText(Text)
                                            .setAutoCancel(true)
                                            .setSmallIcon(R.drawable.ic_background)
                                            .setChannelId(Type)
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(Text))
                                            .setContentIntent(PendingIntent.getActivity(Notify.this, 0, new Intent(Notify.this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

                                    ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(ID, builder.build());
                                }

                            }
                        });

                        try {
                            sleep(600);

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }else{Log.d("notifyy", "Nothing in it");}

            Log.d("notifyy", "Job finished");
            // Stops the service after the scan; another scan needs a new start.
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it is driven only by start requests.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Replaced on every start. The thread reads this field at each post, so it uses the latest
        // Handler.
        handler = new Handler();
        // A start while the scan still runs is left to that scan; once it ends, the service stops.
        if (t.getState() == Thread.State.NEW) {
            t.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Reads Notifications.txt line by line into a new list. On an IOException it prints the stack
     * trace and returns what was read, possibly nothing.
     */
    public ArrayList<String> getData(){

        String filename = "Notifications.txt";
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ToDoStorage";

        File projDir = new File(dirPath);
        File file = new File(projDir, "/" + filename);

        ArrayList<String> data = new ArrayList();

        try { //Reading the data
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();

            while (line != null) {

                data.add(line);
                line = bufferedReader.readLine();
            }

            bufferedReader.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Deletes the six lines of the entry whose ID line equals gotID: it loads the file into SData,
     * edits that list and writes all of it back.
     */
    public void delIDData(String gotID) {

        String filename = "Notifications.txt";
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ToDoStorage";

        //Defining the file path
        File projDir = new File(dirPath);
        File file = new File(projDir, "/" + filename);

        ArrayList<String> SData = new ArrayList();

        try { //Reading the data
            FileReader fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            String line = bufferedReader.readLine();

            while (line != null) {
                SData.add(line);
                line = bufferedReader.readLine();
            }

            bufferedReader.close();

            //Clear deleted values from String array
            for (int i = 0; i < SData.size(); i = i + 6) {

                String id = SData.get(i);

                // Only the first line of each entry is compared with gotID.
                if (id.equals(gotID) && i + 5 < SData.size()) {
                    // Walks indexes i + 5 down to i, so each removal leaves the lower positions in
                    // place; for i = 12 it removes 17 through 12.
                    for (int ii = 1; ii <= 6; ii++) {
                        SData.remove(i + 6 - ii);
                    }
                }
            }

            // The writer truncates the file when it opens, so the full remaining list must be
            // written again.
            FileWriter writer = new FileWriter(file);

            for(int i = 0; i < SData.size(); i++){

                writer.write(SData.get(i));
                writer.write(System.getProperty("line.separator")); //Saving data in its corresponding line
            }

            writer.flush();
            writer.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
