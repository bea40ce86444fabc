/*
 * Holds a user's profile and password and carries it in three forms: an Android Parcel, a
 * comma-joined string, and that string Des3-encrypted for storage. Seven fields travel in a fixed
 * order: name, birthday, sex, mail, telephone, password, default_target. The Parcel constructor,
 * writeToParcel, the String constructor, toString and toWriteString must keep that same order.
 * targets is in none of these forms and lives only in memory.
 */
package com.dradetor.mobile.library.data.ThreeHyper;

import android.os.Parcel;
import android.os.Parcelable;

import co.des.Des3;

import java.io.UnsupportedEncodingException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ThreeHyperUserInfo implements Parcelable {

    private String telephone = null;

    private String name;
    private String birthday;
    private String sex;
    private String mail;
    private String password;

    /**
     * Never parcelled or stored, so a copy rebuilt from a Parcel or from storage has null targets.
     */
    private ArrayList<TargetInfo> targets;
    private String default_target;

    public ThreeHyperUserInfo() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the two must change together.
     */
    public ThreeHyperUserInfo(Parcel in) {
        this.name = in.readString();
        this.birthday = in.readString();
        this.sex = in.readString();
        this.mail = in.readString();
        this.telephone = in.readString();
        this.password = in.readString();
        this.default_target = in.readString();
    }

    /**
     * Decrypts the stored text and splits it on commas. A comma inside a field shifts every later
     * field. String.split drops trailing empty parts, so an empty default_target leaves fewer than
     * seven parts. In that case da[6] throws, the exception is caught, and default_target stays
     * null. A null field written by toWriteString comes back as the text "null".
     */
    public ThreeHyperUserInfo(String passWithAES) {
        String data = "";
        try {
            // Must use the same Des3 parameters as toWriteString, or decoding fails and every
            // field stays null.
            Des3 des3 = new Des3("DES3_KEY_PLACEHOLDER", "01234587");
            data = des3.decode(passWithAES);
            String[] da = data.split(",");
            this.name = da[0];
            this.birthday = da[1];
            this.sex = da[2];
            this.mail = da[3];
            this.telephone = da[4];
            this.password = da[5];
            this.default_target = da[6];

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Encrypt data with AES Algorithm
     *
     * @param ivBytes
     *            initial vector
     * @param keyBytes
     *            cipher key
     * @param textBytes
     *            UTF8 bytes to be encrypted
     * @return Encrypted bytes, null if failed
     */
    private static byte[] EncryptAES(byte[] ivBytes, byte[] keyBytes,
                                     byte[] textBytes) {
        try {
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = null;

            // CBC needs a 16-byte IV, and the AES key must be 16, 24 or 32 bytes; a wrong length
            // makes init throw.
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, newKey, ivSpec);
            return cipher.doFinal(textBytes);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Decrypt data with AES Algorithm
     *
     * @param ivBytes
     *            initial vector
     * @param keyBytes
     *            cipher key
     * @param textBytes
     *            Encrypted bytes to be decrypted
     * @return UTF8 bytes, null if failed
     */
    private static byte[] DecryptAES(byte[] ivBytes, byte[] keyBytes,
                                     byte[] textBytes) {
        try {
            AlgorithmParameterSpec ivSpec = new IvParameterSpec(ivBytes);
            SecretKeySpec newKey = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = null;

            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A wrong key, IV or padding makes doFinal throw, which ends in the null return.
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivSpec);
            return cipher.doFinal(textBytes);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order the Parcel constructor reads.
        dest.writeString(this.name);
        dest.writeString(this.birthday);
        dest.writeString(this.sex);
        dest.writeString(this.mail);
        dest.writeString(this.telephone);
        dest.writeString(this.password);
        dest.writeString(this.default_target);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ThreeHyperUserInfo> CREATOR = new Parcelable.Creator<ThreeHyperUserInfo>() {
        public ThreeHyperUserInfo createFromParcel(Parcel in) {
            return new ThreeHyperUserInfo(in);
        }

        public ThreeHyperUserInfo[] newArray(int size) {
            return new ThreeHyperUserInfo[size];
        }
    };

    @Override
    public String toString() {
        // Gives the same plain comma-joined text that toWriteString builds before encrypting; null
        // fields appear as "null".
        StringBuilder read = new StringBuilder();
        read.append(name + ",");
        read.append(birthday + ",");
        read.append(sex + ",");
        read.append(mail + ",");
        read.append(telephone + ",");
        read.append(password + ",");
        read.append(default_target);
        return read.toString();
    }

    /**
     * Returns the encrypted comma-joined form that reloadThreeUserInfo decodes. If encryption
     * throws, it returns the plain joined text instead.
     */
    public String toWriteString() {
        StringBuilder read = new StringBuilder();
        read.append(name + ",");
        read.append(birthday + ",");
        read.append(sex + ",");
        read.append(mail + ",");
        read.append(telephone + ",");
        read.append(password + ",");
        read.append(default_target);

        String data = "";

        try {
            data = new Des3("DES3_KEY_PLACEHOLDER", "01234587").encode(read.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return read.toString();
        }

        return data;

    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public ArrayList<TargetInfo> getTargets() {
        return targets;
    }

    public void setTargets(ArrayList<TargetInfo> targets) {
        this.targets = targets;
    }

    public String getDefault_target() {
        return default_target;
    }

    public void setDefault_target(String default_target) {
        this.default_target = default_target;
    }

    //回傳加密封包用的金鑰片段
    public native String encCodeP1();
    public native String encCodeP2();
}
