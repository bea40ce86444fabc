/*
 * Holds one patient's identity and contact details as mutable strings. It can start empty or be
 * seeded from a UserItem, which fills only the ID and the two birthday forms; name, gender,
 * telephone, zipcode and address stay null until their setters run.
 */
package com.dradetor.mobile.library.data;

/** A patient as the booking forms collect them: ID, ROC birthday ("yyyMMdd") and its display text, and the first-visit details. */
public class PatientItem {
    private String idNumber;
    /**
     * birthday and birthdayCH are separate fields, so setting one leaves the other as it was; a
     * caller has to keep them in step.
     */
    private String birthday;
    private String birthdayCH;
    private String name;
    private String gender;
    private String telephone;
    private String zipcode;
    private String address;

    public PatientItem() {
    }

    /**
     * Copies the three values once, so later changes to the UserItem don't reach this object.
     */
    public PatientItem(UserItem userItem) {
        idNumber = userItem.getIdNumber();
        birthday = userItem.getBirthday();
        birthdayCH = userItem.getBirthdayCH();
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthdayCH() {
        return birthdayCH;
    }

    public void setBirthdayCH(String birthdayCH) {
        this.birthdayCH = birthdayCH;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
