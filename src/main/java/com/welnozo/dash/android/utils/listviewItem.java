/*
 * Holds the data for one list row: an id, an icon file name and a name, plus an optional address,
 * distance and category code.
 */
package com.welnozo.dash.android.utils;

public class listviewItem {	    
    // Note that all fields are public
    public int Id;
    public String IconFile;
    public String Name;
    public String Address;
    public String Distance;
    public String CategoryCode;

    // constructor
    public listviewItem(int id, String iconFileName, String Name) {
        this.Id = id;
        this.IconFile = iconFileName;
        this.Name = Name;
    }

    // constructor
    public listviewItem(int id, String iconFileName, String _name,String Addrss,String distance,String _categoryId) {
        this.Id = id;
        this.IconFile = iconFileName;
        this.Name = _name;
        this.Address = Addrss;
        this.Distance = distance;
        this.CategoryCode= _categoryId;
    }

}
