/*
 * Reads or writes the app's private data.txt on the IntentService worker thread, choosing by
 * whether the intent carries a string list. start flattens a slot array into that list and queues
 * the intent. A null array leaves the extra null, which onHandleIntent treats as a read: every
 * line of the file is sent back in a local broadcast. Otherwise each string is written to the file
 * as its own line.
 */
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
public class GetData extends IntentService {
    private static final String ACTION_WRITE= "com.comp_dom.todo.action.WRITE";
    private static final String ACTION_READ = "com.comp_dom.todo.action.READ";

    private static final String EXTRA_DATA = "com.comp_dom.todo.extra.DATA";

    public GetData() {
        super("GetData");
    }

    /**
     * Starts this service. With null data the data file is read and broadcast,
     * otherwise the flattened data is written to the file. If the service is
     * already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void start(Context context, String[][] data) {
        Intent intent = new Intent(context, GetData.class);
        // The action is set to write even for reads; onHandleIntent never checks it and branches
        // on the list extra alone.
        intent.setAction(ACTION_WRITE);
        ArrayList<String> list = null;
        if(!(data == null)) {
            list = new ArrayList<>();
            // Output is item by item: with data[0]={a,b} and data[1]={c,d} the list is a, c, b, d.
            // The item count comes from data[0].length, so every slot must be at least that long.
            for (int i = 0; i < data[0].length; i++) {
                for (int k = 0; k < data.length; k++) {
                    list.add(data[k][i]);
                }
            }
        }
        intent.putExtra(EXTRA_DATA, list);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null){
            ArrayList<String> data = intent.getStringArrayListExtra(EXTRA_DATA);
            // A null list marks a read request.
            if(data == null){
                data = new ArrayList<>();
                try {
                    File file = new File(this.getFilesDir(), "data.txt");
                    FileReader fr = new FileReader(file);
                    BufferedReader br = new BufferedReader(fr);
                    String line = br.readLine();
                    while(!(line == null)){
                        data.add(line);
                        line = br.readLine();
                    }
                    br.close();
                } catch (IOException e){
                    // If reading fails, for example when the file does not exist yet, the lines
                    // read so far are still broadcast, possibly none.
                    e.printStackTrace();
                }
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
                Intent returnData = new Intent("return_Data");
                returnData.putExtra("DataList",data);
                localBroadcastManager.sendBroadcast(returnData);
            } else{
                try {
                    File file = new File(this.getFilesDir(), "data.txt");
                    // FileWriter without append replaces the old contents, so an empty list leaves
                    // an empty file.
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
        }
    }
}
