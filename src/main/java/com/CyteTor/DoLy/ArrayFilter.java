package com.CyteTor.DoLy;

//Class to filter string data with specified category
public class ArrayFilter {

    /**
     * Array is indexed [field][item]; Cat picks the field holding the category. Matching items
     * keep their order and all their fields.
     */
    public static String[][] filter(String[][] Array, int Cat, String CurCat, String DefCat){ //Filtering according to the category defined in "MainActivity"

        // When the default category is selected, the same array is returned, not a copy.
        if(CurCat.equals(DefCat)){return Array;} //If no category is selected return alle items

        int matches = 0;
        // A first pass counts the matches so the result can be sized exactly. Every field is
        // assumed to be as long as field 0.
        for(int i = 0; i < Array[0].length; i++){
            if(Array[Cat][i].equals(CurCat)){ //Count how many items do we have
                matches++;
            }
        }

        String[][] filteredArray = new String[Array.length][matches]; //Create filtered item Array

        int y = 0;
        for(int i = 0; i < Array[0].length; i++){

            if(Array[Cat][i].equals(CurCat)){
                for(int ii = 0; ii < Array.length; ii++){
                  filteredArray[ii][y] = Array[ii][i];
                }
              y++;
            }
        }

        return filteredArray;
    }
}
