/*
 * Shows to-do items in a list. The constructor cuts the flat line list SD into a grid with one row
 * per field and one column per item, then keeps only the columns whose category row matches
 * CurCat. getView fills six text fields from rows 0 to 5 and wires a delete button. The button
 * removes the item from the shared list, drops the matching entry from Notifications.txt, saves
 * the list through GetFileData and hands the removed fields to MainActivity through addToDel.
 */
package com.CyteTor.DoLy;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class ToDoListAdapter extends BaseAdapter {

    /**
     * Indexed as DataSlots[field][item]; the number of columns is the item count that getCount
     * reports.
     */
    String[][] DataSlots;
    /**
     * This is the caller's list itself, not a copy, so deletions here also change it for the
     * caller.
     */
    ArrayList<String> SData;
    int Slots;
    LayoutInflater mInflator;
    Context c;
    addToDel del;
    boolean background = false;
    Resources r;

    public ToDoListAdapter(Context c, ArrayList<String> SD, int slot, int Cat, String CurCat) {
        super();

        // The cast throws ClassCastException unless c is a MainActivity.
        del = (MainActivity) c;
        SData = SD;
        this.c = c;
        Slots = slot;
        DataSlots = new String[Slots][SD.size()/Slots];

        for (int i = 0; i < Slots * DataSlots[0].length; i++) { //Filling up the Array with item values
            int dim1 = i % Slots;
            int dim2 = i / Slots;
            DataSlots[dim1][dim2] = SD.get(i);
        }

        r = c.getResources();
        // When CurCat equals the undefined-category string, the grid is kept whole. Otherwise only
        // items whose row Cat equals CurCat remain.
        DataSlots = ArrayFilter.filter(DataSlots, Cat, CurCat, r.getString(R.string.category_undefined));
        mInflator = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return DataSlots[0].length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {

        long itemID;
        try {
            // Uses the ID row as the item ID and falls back to the position when that row is not a
            // number.
            itemID = Integer.parseInt(DataSlots[0][i]);
        } catch (NumberFormatException e) {
            itemID = i;
        }
        return itemID;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // A new view is inflated on each call; the recycled view is not reused.
        View itemView = mInflator.inflate(R.layout.todoitem, null);
        ConstraintLayout layout = itemView.findViewById(R.id.constraintLayout2);
        TextView itemID1Tv = itemView.findViewById(R.id.itemID1);
        TextView itemID2Tv = itemView.findViewById(R.id.itemID2);
        TextView itemID3Tv = itemView.findViewById(R.id.itemID3);
        TextView itemID4Tv = itemView.findViewById(R.id.itemID4);
        TextView itemID5Tv = itemView.findViewById(R.id.itemID5);
        TextView itemID6Tv = itemView.findViewById(R.id.itemID6);

        // Rows 0 to 5 are read, so slot must be at least 6.
        itemID1Tv.setText(DataSlots[0][i]);
        itemID2Tv.setText(DataSlots[1][i]);
        itemID3Tv.setText(DataSlots[2][i]);
        itemID4Tv.setText(DataSlots[3][i]);
        itemID5Tv.setText(DataSlots[4][i]);
        itemID6Tv.setText(DataSlots[5][i]);

        // Odd positions keep the layout's own background.
        if (i % 2 == 0) { //Every second backgground is a different color to get a better overview
            layout.setBackgroundColor(r.getColor(R.color.color3));
            background = false;
        }

        ImageButton delItemBtn = itemView.findViewById(R.id.button2);

        delItemBtn.setOnClickListener(new View.OnClickListener() { //onClick for image button
            @Override
            public void onClick(View view) {

                //itemID to remove
                String gotID = itemID1Tv.getText().toString();

                // Filled only if a stored item matches gotID. With no match, every element stays
                // null and the array is still passed to addToDel.
                String[] delItem = new String[Slots];

                for (int i = 0; i < SData.size(); i = i + Slots) { //Cear deleted itemValues, from ArrayList (without clearing it in storage)

                    String id = SData.get(i);

                    // Only ID lines are compared. Fields are taken last to first,
                    // so delItem[0] holds the last field and delItem[Slots - 1] holds the ID.
                    if (id.equals(gotID) && i + Slots <= SData.size()) {
                        for (int ii = 1; ii <= Slots; ii++) {

                            // With Slots = 6 and the item at i = 12, ii = 1 takes index 17 into
                            // delItem[0], and ii = 6 takes index 12, the ID, into delItem[5].
                            delItem[ii - 1] = SData.get(Slots + i - ii);
                            SData.remove(Slots + i - ii);
                        }
                    }
                }


                //Opening data file
                String filename = "Notifications.txt";
                String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ToDoStorage";

                File projDir = new File(dirPath);
                File file = new File(projDir, "/" + filename);

                ArrayList<String> SData = new ArrayList();

                try {
                    FileReader fileReader = new FileReader(file);
                    BufferedReader bufferedReader = new BufferedReader(fileReader);
                    String line = bufferedReader.readLine();

                    while (line != null) {

                        SData.add(line);
                        line = bufferedReader.readLine();
                    }

                    bufferedReader.close();

                    //Search for the ID in notification data
                    for (int i = 0; i < SData.size(); i = i + 6) {

                        String id = SData.get(i);

                        // Notification entries are handled as six lines here, whatever Slots is.
                        if (id.equals(gotID) && i + 5 < SData.size()) {
                            for (int ii = 1; ii <= 6; ii++) {
                                SData.remove(i + 6 - ii); //Delete the not necessary data
                            }
                        }
                    }

                    //Delete data in storage and write it in file again
                    FileWriter writer = new FileWriter(file);

                    for (int i = 0; i < SData.size(); i++) {

                        writer.write(SData.get(i));
                        writer.write(System.getProperty("line.separator"));
                    }

                    writer.flush();
                    writer.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Hands the shortened item list to the service, which writes it to its data file
                // and broadcasts it back.
                GetFileData.startGFD(c, ToDoListAdapter.this.SData); //Update data in storage after setting the new Array
                del.addToDel(delItem); //Add deleted item to "Deleted" class
            }
        });

        return itemView;
    }

    interface addToDel { //interface to pass in the class which does define what to to with this interface

        void addToDel(String[] delArray);
    }
}
