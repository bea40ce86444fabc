/*
 * Serializable record of a system code and name, its list of DivListInfoItem entries and a Boolean
 * expand flag, plus a static helper that deep-copies any serializable object. Strings start empty,
 * the list starts empty and expand starts false, so a new instance has no nulls.
 */
package com.dradetor.mobile.library.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class DivSystemInfoItem implements Serializable{
    private String divSystem="";
    private String divSystemName="";
    private ArrayList<DivListInfoItem> divListInfoItems=new ArrayList<>();
    private Boolean expand=false;

    /**
     * Copies by writing the object into an in-memory byte stream and reading a new object back, so
     * every object it reaches must be Serializable. A NotSerializableException, any other
     * IOException or a ClassNotFoundException is printed and the method returns null, which
     * callers must check before casting.
     */
    public static Object deepCopy(Object object) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            oos.flush();
            oos.close();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return ois.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getDivSystem() {
        return divSystem;
    }

    public String getDivSystemName() {
        return divSystemName;
    }

    /**
     * Replaces a null list, e.g. after setDivListInfoItems(null), with a new empty one and stores
     * it, so later calls return that same list.
     */
    public ArrayList<DivListInfoItem> getDivListInfoItems() {
        if(divListInfoItems==null)
            divListInfoItems=new ArrayList<DivListInfoItem>();
        return divListInfoItems;
    }

    public void setDivSystem(String divSystem) {
        this.divSystem = divSystem;
    }

    public void setDivSystemName(String divSystemName) {
        this.divSystemName = divSystemName;
    }

    public void setDivListInfoItems(ArrayList<DivListInfoItem> divListInfoItems) {
        this.divListInfoItems = divListInfoItems;
    }

    public Boolean getExpand() {
        return expand;
    }

    public void setExpand(Boolean expand) {
        this.expand = expand;
    }
}
