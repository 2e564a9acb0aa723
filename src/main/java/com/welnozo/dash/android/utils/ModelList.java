package com.welnozo.dash.android.utils;

import java.util.ArrayList;
import java.util.List;

public class ModelList {
    public static ArrayList<listviewItem> Items;
    
    
    public static void LoadModel(List<String>  modelNumberList,List<String>  customerNameList,List<String>  balanceList,List<String>  currencyList){
    	
    	 Items = new ArrayList<listviewItem>();
    	 
         if (modelNumberList != null){
             for (int i = 0; i < modelNumberList.size(); i++){
            	 Items.add(new listviewItem(i+1, "p2m_default_icon.png", modelNumberList.get(i), customerNameList.get(i), balanceList.get(i), currencyList.get(i)));
             }
         }
    	 
    	
    }
    
    public static void LoadModel(List<String>  modelNumberList){
   	
   	 Items = new ArrayList<listviewItem>();
   	 
        if (modelNumberList != null){
            for (int i = 0; i < modelNumberList.size(); i++){
           	 Items.add(new listviewItem(i+1, "p2m_default_icon.png", modelNumberList.get(i)));
            }
        }
   	 
   	
   } 
    
    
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
