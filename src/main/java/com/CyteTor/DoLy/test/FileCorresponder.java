package com.CyteTor.DoLy.test;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FileCorresponder extends IntentService {
    /**
     * These action strings link the start helpers to onHandleIntent; intents with any other action
     * are ignored.
     */
    private static final String ACTION_WRITE= "com.comp_dom.todo.action.WRITE";
    private static final String ACTION_READ = "com.comp_dom.todo.action.READ";

    private static final String EXTRA_DATA = "com.comp_dom.todo.extra.DATA";

    public FileCorresponder() {
        // Names the worker thread that runs queued intents one at a time.
        super("MyIntentService");
    }

    /**
     * Starts this service to write the given slot array, flattened item by item,
     * to the data file. If the service is already performing a task this action
     * will be queued.
     *
     * @see IntentService
     */
    public static void startActionWrite(Context context, String[][] data) {
        Intent intent = new Intent(context, FileCorresponder.class);
        intent.setAction(ACTION_WRITE);
        ArrayList<String> list = new ArrayList<>();
        // Flattens row by row, with all slots of item i before item i+1. This is the order the
        // adapter expects. Needs at least one slot and equal-length slots; 6 slots by 2 rows gives
        // 12 entries.
        for(int i = 0; i<data[0].length;i++) {
            for (int k = 0; k<data.length;k++) {
                list.add(data[k][i]);
            }
        }
        intent.putExtra(EXTRA_DATA, list);
        context.startService(intent);
    }

    public static void startActionRead(Context context){
        Intent intent = new Intent(context,FileCorresponder.class);
        intent.setAction(ACTION_READ);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_WRITE.equals(action)) {
                ArrayList<String> data = intent.getStringArrayListExtra(EXTRA_DATA);
                handleActionWrite(data);
            } else if (ACTION_READ.equals(action)) {
                handleActionRead();
            }
        }
    }

    private void handleActionWrite(ArrayList<String> data) {
        try {
            File file = new File(this.getFilesDir(), "data.txt");
            // FileWriter truncates any existing file, so each write replaces the whole list.
            FileWriter fw_file = new FileWriter(file);
            for(int i = 0; i < data.size(); i++){
                fw_file.write(data.get(i));
                fw_file.write(System.getProperty("line.separator"));
            }
            fw_file.flush();
            fw_file.close();
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    /* Handle the action Read in the provided background thread and broadcast
     * the lines of the data file.
     */
    private void handleActionRead() {
        // On an IOException, such as a missing file, the lines read so far (possibly none) are
        // still broadcast.
        ArrayList<String> data = new ArrayList<>();
        try {
            File file = new File(this.getFilesDir(), "data.txt");
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String line = br.readLine();
            // readLine returns null only at end of file.
            while(!(line == null)){
                data.add(line);
                line = br.readLine();
            }
            br.close();
        } catch (IOException e){
            e.printStackTrace();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver must register for "return_Data" and read the list under "DataList".
        Intent returnData = new Intent("return_Data");
        returnData.putExtra("DataList",data);
        localBroadcastManager.sendBroadcast(returnData);
    }

}
