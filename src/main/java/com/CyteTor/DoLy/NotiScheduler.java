package com.CyteTor.DoLy;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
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

public class NotiScheduler extends JobService {

    JobParameters jobParameters;
    /**
     * Flat list of file lines: an entry that starts at index i, a multiple of six, occupies lines
     * i to i + 5. The thread replaces it with the result of getData.
     */
    ArrayList<String> Data;
    Handler handler;
    int ID;
    String Title;
    String Text;
    String Type;
    private boolean jobCancelled = false;

    public NotiScheduler(){
        Data = new ArrayList<>();
    }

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
                        // Calendar months count from zero, hence the minus one. Seconds and
                        // milliseconds keep the current values from getInstance. A time of 9:30
                        // sets hour 9 and minute 30.
                        calendar.set(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]), Integer.parseInt(time[0]), Integer.parseInt(time[1]));
                        parsedID = Integer.parseInt(Data.get(i));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    // 35 * 60 * 1000 = 2,100,000 ms is added to the current time.
                    long interval = new Date().getTime() + 2100000; //35min

                    Date date1 = new Date(interval); //35min

                    // after is true for every due time earlier than now plus 35 minutes, so
                    // overdue entries fire too. An entry due in 36 minutes waits for a later run.
                    if(date1.after(calendar.getTime())){ //If the notification is due within the next 35min

                        // The posted Runnable copies these fields when it is made, so the next due
                        // entry cannot overwrite them before it runs.
                        ID = parsedID;
                        Title = Data.get(i + 3);
                        Text = Data.get(i + 4);
                        Type = Data.get(i + 5);
                        // Only the file loses the entry; Data keeps it, so the indexes of this
                        // loop stay valid. The unparsed ID line is passed, so it matches the file
                        // line exactly.
                        delIDData(Data.get(i));

                        // handler belongs to the thread that called onStartJob, which is the main
                        // thread for JobService callbacks, so the notification is built and posted
                        // there.
                        handler.post(new Runnable() {
                            final int ID = NotiScheduler.this.ID;
                            final String Title = NotiScheduler.this.Title, Text = NotiScheduler.this.Text, Type = NotiScheduler.this.Type;

                            @Override
                            public void run() {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //Chekc the API level is high enough to use "NotificationChannel"

                                    // Type serves as both the channel ID and the visible name, so
                                    // each distinct type gets its own high-importance channel.
                                    NotificationChannel notificationChannel = new NotificationChannel(Type, Type, NotificationManager.IMPORTANCE_HIGH);
                                    notificationChannel.enableLights(true);
                                    notificationChannel.setLightColor(Color.RED);
                                    notificationChannel.enableVibration(true);

                                    Notification notification = new NotificationCompat.Builder(NotiScheduler.this)
                                            .setContentTitle(Title)
                                            .setContentText(Text)
                                            .setAutoCancel(true)
                                            .setSmallIcon(R.drawable.ic_background)
                                            .setChannelId(Type)
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(Text))
                                            .setContentIntent(PendingIntent.getActivity(NotiScheduler.this, 0, new Intent(NotiScheduler.this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT))
                                            .build();

                                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                    notificationManager.createNotificationChannel(notificationChannel);
                                    // Posting with an ID that is already on screen replaces that
                                    // notification, so entries need distinct numeric IDs to show
                                    // side by side.
                                    notificationManager.notify(ID, notification);
                                } else { //API level is to low, deault notification

                                    NotificationCompat.Builder builder = new NotificationCompat.Builder(NotiScheduler.this);
                                    builder.setContentTitle(Title)
                                            .setContentText(Text)
                                            .setAutoCancel(true)
                                            .setSmallIcon(R.drawable.ic_background)
                                            .setChannelId(Type)
                                            .setStyle(new NotificationCompat.BigTextStyle().bigText(Text))
                                            .setContentIntent(PendingIntent.getActivity(NotiScheduler.this, 0, new Intent(NotiScheduler.this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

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
            // false asks the scheduler not to reschedule. This call is what ends the job that
            // onStartJob left open.
            jobFinished(jobParameters, false);
        }
    };

    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        this.jobParameters = jobParameters;
        handler = new Handler();
        t.start();

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) { //No reschedule

        // false means a job stopped by the system is not retried, and nothing here interrupts
        // thread t.
        return false;
    }

    /**
     * Returns the lines of Notifications.txt in order. If opening or reading fails, the stack
     * trace is printed and the lines read so far, possibly none, are returned.
     */
    public ArrayList<String> getData(){ //Get data from the storage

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
     * Rewrites Notifications.txt without the six-line entry whose first line equals gotID: the
     * file is read into SData, changed in memory and written back.
     */
    public void delIDData(String gotID) { //Clear values in storage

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

            //Clear deleted values from notification String array
            for (int i = 0; i < SData.size(); i = i + 6) {

                String id = SData.get(i);

                // Only the first line of each entry is compared with gotID.
                if (id.equals(gotID) && i + 5 < SData.size()) {
                    // Removes from the highest index down so that lower positions do not shift:
                    // for i = 6 it removes 11, 10, 9, 8, 7, then 6.
                    for (int ii = 1; ii <= 6; ii++) {
                        SData.remove(i + 6 - ii);
                    }
                }
            }

            // Opening the FileWriter truncates the file, so everything left in SData is written
            // back.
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
