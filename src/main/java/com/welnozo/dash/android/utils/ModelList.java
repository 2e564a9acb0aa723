/*
 * Keeps a static list of listviewItem rows built from parallel string lists, with ids numbered
 * from 1 in list order, and looks rows up by id.
 */
package com.welnozo.dash.android.utils;

import java.util.ArrayList;
import java.util.List;

public class ModelList {
    public static ArrayList<listviewItem> Items;
    
    
    /**
     * Replaces Items on every call. A null nameList leaves the list empty, and every other list
     * must be at least as long as nameList.
     */
    public static void LoadModel(List<String>  nameList,List<String>  addressList,List<String>  distanceList,List<String>  categoryCodeList){
    	
    	 Items = new ArrayList<listviewItem>();
    	 
         if (nameList != null){
             for (int i = 0; i < nameList.size(); i++){
            	 Items.add(new listviewItem(i+1, "p2m_default_icon.png", nameList.get(i), addressList.get(i), distanceList.get(i), categoryCodeList.get(i)));
             }
         }
    	 
    	
    }
    
    public static void LoadModel(List<String>  counterList){
   	
   	 Items = new ArrayList<listviewItem>();
   	 
        if (counterList != null){
            for (int i = 0; i < counterList.size(); i++){
           	 Items.add(new listviewItem(i+1, "p2m_default_icon.png", counterList.get(i)));
            }
        }
   	 
   	
   } 
    
    
    /**
     * Linear search that returns null when no row has the id or nothing was loaded. Example: after
     * loading three names, Id 2 is the second row.
     */
    public static listviewItem GetbyId(int Id) {
        if (Items != null){
            for (listviewItem item : Items) {
                if (item.Id == Id) {
                    return item;
                }
            }
        }
        
        return null;
    }
}
