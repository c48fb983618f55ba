package com.CyteTor.DoLy;

import android.content.Context;
import android.graphics.Color;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

//Edit listadapter for the todolist in context of a deletion activity
public class delToDoListAdapter extends BaseAdapter {

    //Variables
    Context c;
    LayoutInflater mInflator;
    ArrayList<String> SData;
    int Slots;
    String[][] DataSlots;
    boolean background = false;
    delItem del;


    //Interface for callback to the activy class
    interface delItem {
        public void delItem(ArrayList data);
    }

    //ListAdapter constructor
    public delToDoListAdapter(Context c, ArrayList<String> data, int slots) {
        super();
        // The context must be a MainActivity; any other context fails this cast with a
        // ClassCastException.
        del = (MainActivity) c;

        SData = data;
        this.c = c;
        Slots = slots;
        // Each slot holds one field of every item. data.size() must be a multiple of slots and
        // slots above zero; 12 entries with 6 slots gives 2 rows.
        DataSlots = new String[slots][data.size()/slots];

        //Preprocessed Array from the argument list
        for (int i = 0; i < data.size(); i++) {
            // Entry i goes to slot i % Slots and row i / Slots. With Slots 6, entry 7 lands in
            // slot 1, row 1.
            int cSlot = i%Slots;
            int cItem = (i - cSlot)/Slots;
            DataSlots[cSlot][cItem] = data.get(i);
        }

        mInflator = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count is the length of any slot, so at least one slot is required.
        return DataSlots[0].length;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        // Slot 0 must hold an integer id, or parseInt throws NumberFormatException.
        return Integer.parseInt(DataSlots[0][i]);
    }

    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {

        //Define current row
        View row = mInflator.inflate(R.layout.todoitem,null);
        final ConstraintLayout container = row.findViewById(R.id.constraintLayout2);

        //Defining the TextViews
        final TextView ID1 = row.findViewById(R.id.itemID1);
        final TextView ID2 = row.findViewById(R.id.itemID2);
        final TextView ID3 = row.findViewById(R.id.itemID3);
        final TextView ID4 = row.findViewById(R.id.itemID4);
        final TextView ID5 = row.findViewById(R.id.itemID5);
        final TextView ID6 = row.findViewById(R.id.itemID6);

        //Setting the text from array
        ID1.setText(DataSlots[0][index]);
        ID2.setText(DataSlots[1][index]);
        ID3.setText(DataSlots[2][index]);
        ID4.setText(DataSlots[3][index]);
        ID5.setText(DataSlots[4][index]);
        ID6.setText(DataSlots[5][index]);

        //Every second row colourd
        if(index % 2 == 0){
            container.setBackgroundColor(Color.rgb(160, 236, 247));
            background = false;
        } 

        //Referencing the deletion button
        ImageButton b = row.findViewById(R.id.button2);
        b.setBackgroundResource(R.drawable.ic_delete);
        b.setOnClickListener(new View.OnClickListener(){

            //Deletion sequence for the implemented item at <index>
            @Override
            public void onClick(View view) {
                // The row is found again by the id text shown in the first field, compared with
                // the first field of each item only.
                String delID = ID1.getText().toString();
                for (int i = 0; i < SData.size(); i = i + Slots) {
                    if (SData.get(i).equals(delID)) {
                        // Removes indices i+Slots-1 down to i, highest first, so earlier removals
                        // never shift the ones still to go. With Slots 6 and i 12 it removes 17,
                        // then 16, down to 12.
                        for (int k = 1; k <= Slots; k++) {
                            SData.remove((Slots-k)+i);
                        }
                    }
                }
                //Method call back to the MainActivity and pass the array with the removed item
                del.delItem(SData);
            }
        });

        return row;
    }
}
