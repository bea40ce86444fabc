/*
 * Department record with its group. All four values are fixed by the constructor and only read
 * afterwards.
 */
package com.dradetor.mobile.library.data;

public class DeptItem {
    private String deptID;
    private String deptName;
    private String deptGroupID;
    private String deptGroupName;

    /**
     * Argument order is group ID, group name, then department ID and name. Swapping them still
     * compiles because all four are strings.
     */
    public DeptItem(String deptGroupID, String deptGroupName, String deptID, String deptName){
        this.deptGroupID=deptGroupID;
        this.deptGroupName=deptGroupName;
        this.deptID=deptID;
        this.deptName=deptName;
    }

    public String getDeptGroupID() {
        return deptGroupID;
    }

    public String getDeptGroupName() {
        return deptGroupName;
    }

    public String getDeptID() {
        return deptID;
    }

    public String getDeptName() {
        return deptName;
    }
}
