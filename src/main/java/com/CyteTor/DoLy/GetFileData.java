package com.CyteTor.DoLy;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

//Class to update the local data and send it to "MainActivity"

public class GetFileData extends IntentService {

    public GetFileData() {
        super("GetFileData");
    }

    ArrayList<String> Data;

    /**
     * A null list makes the service read data.txt instead of writing it.
     */
    public static void startGFD(Context context, ArrayList<String> referencedData){ //Getting the data from "MainActivity"
        Intent intent = new Intent(context, GetFileData.class);
        intent.putExtra("Data", referencedData);
        context.startService(intent);

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Non-null Data overwrites data.txt with one entry per line. Null Data reads the file back
        // instead.
        Data = intent.getExtras().getStringArrayList("Data");

        //Defining the file path
        String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ToDoStorage";
        File projDir = new File(dirPath);
        // Makes sure the folder exists before the first write. An existing folder is left as it
        // is.
        projDir.mkdirs();
        File file = new File(projDir, "/data.txt");

        if (!(Data == null)) { //Saving the data from "MainActivity"

            // FileWriter truncates the file, so the whole list is written again each time. It is
            // closed even when a write fails.
            try (FileWriter writer = new FileWriter(file)) { //Writing data in the file

                for (int i = 0; i < Data.size(); i++) {

                    writer.write(Data.get(i));
                    writer.write(System.getProperty("line.separator")); //Saving data in its corresponding line
                }

                writer.flush();

            } catch (IOException e) {
                e.printStackTrace();
            }

        } else { //Reading the data and create the array for "MainActivity"

            // If the file cannot be read, an empty list is broadcast.
            Data = new ArrayList();

            try (FileReader fileReader = new FileReader(file)) { //Reading the data
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                String line = bufferedReader.readLine();

                while (line != null) {

                    Data.add(line);
                    line = bufferedReader.readLine();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Sent in both modes. After a save it echoes the list just written.
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        Intent intent1 = new Intent("return_Data");
        intent1.putExtra("DataList", Data); //Sending the data back to "MainActivity"
        broadcastManager.sendBroadcast(intent1);
    }

}
