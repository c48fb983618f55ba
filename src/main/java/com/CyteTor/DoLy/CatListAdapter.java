package com.CyteTor.DoLy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

//Class for the category list

public class CatListAdapter extends BaseAdapter {

    String[] Types;
    LayoutInflater mInflater;
    View itemView;
    catdel del;

    /**
     * c should be a MainActivity. Otherwise the failed cast is swallowed and del stays null.
     */
    public CatListAdapter(Context c, ArrayList<String> Data){

        try{
            del = (MainActivity) c; //Getting delete functionality from "MainActivty"
        }catch (Throwable e){}

        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE); //Create the Layout

        // The adapter keeps its own array, so later changes to Data do not reach the list.
        Types = new String[Data.size()]; //Convert data from array list to string array

        for(int i = 0; i < Data.size(); i++){

            Types[i] = Data.get(i);
        }
    }

    @Override
    public int getCount() {
        return Types.length;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the category text.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        itemView = mInflater.inflate(R.layout.cat_item, null);

        //Getting layout objects
        TextView mCat = itemView.findViewById(R.id.cat);
        ImageButton delCat = itemView.findViewById(R.id.imageButton);

        mCat.setText(Types[i]); //Adding items to category list

        delCat.setOnClickListener(new View.OnClickListener() { //Delete button functionality

            @Override
            public void onClick(View view) {
                // The category sent is the text shown in this row.
                del.catdelf(mCat.getText().toString());
            }
        });

        return itemView;
    }

    interface catdel { //Declaring the delete fanctionality interface

        void catdelf(String cat);
    }
}
