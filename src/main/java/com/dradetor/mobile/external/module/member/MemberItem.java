/*
 * Holds one member's profile and login state and moves it between three forms. The String
 * constructor reads a server JSON reply. writeToFile and readFile keep a gxzip-encoded JSON string
 * under one key of a private SharedPreferences file. writeToParcel and the Parcel constructor pass
 * it between Android components. The forms carry different fields: the server reply has no ID
 * number, birthdays or passwords and calls the phone key "mobile", and the stored form keeps every
 * field except confirmPwd and memberNewPwd. removeFile empties the whole preferences file.
 */
package com.dradetor.mobile.external.module.member;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.dradetor.mobile.external.module.library.common.ZipUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberItem implements Parcelable {
        /**
         * Private preferences file and key shared by readFile, writeToFile and removeFile;
         * renaming either leaves data saved under the old name unread.
         */
        private final String PreferencesFileName = "MemberInfo";
        private final String PreferencesKey = "Member";

        private String name;
        private String idNo;
        private String birthday;
        private String birthdayCH;
        private String phone;
        /**
         * Starts as an empty string so getEmail gives "" rather than null until set, though the
         * Parcel and JSON paths can still replace it with null.
         */
        private String email = "";
        private String pwd;
        private String confirmPwd;
        private boolean isLogin = false;
        private String memberNewPwd;
        private String memo;
        private boolean isRememberPwd = false;
        private int patientNo;
        private boolean certification = false;

        public MemberItem() {
            super();
        }
    /**
     * Reads fields in exactly the order writeToParcel writes them, patientNo first and the three
     * booleans as single bytes; adding or reordering a field means changing both methods together,
     * or values shift into the wrong fields.
     */
    protected MemberItem(Parcel in) {
        patientNo = in.readInt();
        name = in.readString();
        idNo = in.readString();
        birthday = in.readString();
        birthdayCH = in.readString();
        phone = in.readString();
        email = in.readString();
        pwd = in.readString();
        confirmPwd = in.readString();
        isLogin = in.readByte() != 0;
        memberNewPwd = in.readString();
        memo = in.readString();
        isRememberPwd = in.readByte() != 0;
        certification = in.readByte() != 0;
    }
    /**
     * Keys that are missing or JSON null leave the field at its default, and malformed JSON is
     * only logged, leaving a partly filled object.
     */
    public MemberItem(String jsonStr) {
        super();

        try {
            JSONObject jsonObject = new JSONObject( jsonStr );

            if( !jsonObject.isNull("no")) {
                // Going through toString lets both a JSON number and a numeric string parse, so 42
                // and "42" both give 42; a non-numeric value throws NumberFormatException, which
                // the JSONException handler does not catch.
                patientNo = Integer.parseInt( jsonObject.get("no").toString() );
            }

            if( !jsonObject.isNull("certification")) {
                // A boolean true or the string "true" gives true; anything else, including "TRUE",
                // gives false.
                certification = "true".equals( jsonObject.get("certification").toString() );
            }

            if( !jsonObject.isNull("name")) {
                name = jsonObject.get("name").toString();
            }

            if( !jsonObject.isNull("mobile")) {
                // The server reply names this key mobile, while the stored form in writeToFile
                // uses phone.
                phone = jsonObject.get("mobile").toString();
            }

            if( !jsonObject.isNull("email")) {
                email = jsonObject.get("email").toString();
            }

            if( !jsonObject.isNull("memo")) {
                memo = jsonObject.get("memo").toString();
            }
        } catch( JSONException e ) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getBirthday() {
        return birthday;
    }

    // Pads a 5- or 6-character birthday with leading zeros to 7 characters
    public String getBirthday7() {
        // Birthday must be set before calling, because its length is read directly; for example
        // "12345" becomes "0012345", while lengths below 5 or above 6 come back unchanged.
        switch( birthday.length() ) {
            case 5 :
                return ("00" + birthday);
            case 6 :
                return ("0" + birthday);
            default :
                return birthday;
        }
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getConfirmPwd() {
        return confirmPwd;
    }

    public void setConfirmPwd(String confirmPwd) {
        this.confirmPwd = confirmPwd;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getEncryptIdNo() {            // 遮蔽身分證號後三碼
        // Only a 10-character ID is masked, keeping the first seven characters, so "A123456789"
        // becomes "A123456***"; null or any other length yields an empty string rather than the
        // raw ID.
        if( idNo != null && idNo.length() == 10 ) {
            String encryptId = idNo.substring( 0, 7 ) + "***";
            return encryptId;
        } else
            return "";
    }

    public String getMemberNewPwd() {
        return memberNewPwd;
    }

    public void setMemberNewPwd(String memberNewPwd) {
        this.memberNewPwd = memberNewPwd;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public boolean isRememberPwd() {
        return isRememberPwd;
    }

    public void setRememberPwd(boolean rememberPwd) {
        isRememberPwd = rememberPwd;
    }

    public int getPatientNo() {
        return patientNo;
    }

    public void setPatientNo(int patientNo) {
        this.patientNo = patientNo;
    }

    public boolean isCertification() {
        return certification;
    }

    public void setCertification(boolean certification) {
        this.certification = certification;
    }



        /**
         * Overwrites only fields whose keys are present and non-null in the stored JSON, so other
         * fields keep their current values, and with nothing stored the object is unchanged;
         * confirmPwd and memberNewPwd are never restored.
         */
        public void readFile(Context context) {
            int mode = Context.MODE_PRIVATE;
            SharedPreferences sharedPreferences = context.getSharedPreferences( PreferencesFileName, mode);

            String zResultStr = sharedPreferences.getString( PreferencesKey, "");
            if( !TextUtils.isEmpty( zResultStr )) {
                // Reverses the gxzip encoding applied in writeToFile, since the stored string is
                // not plain JSON.
                String uzStr = ZipUtils.gxunzip( zResultStr );
                try {
                    JSONObject jsonObject = new JSONObject( uzStr );

                    if (!jsonObject.isNull("no")) {
                        patientNo = Integer.parseInt(jsonObject.get("no").toString());
                    }

                    if (!jsonObject.isNull("certification")) {
                        certification = "true".equals(jsonObject.get("certification").toString());
                    }

                    if (!jsonObject.isNull("name")) {
                        name = jsonObject.get("name").toString();
                    }

                    if (!jsonObject.isNull("idNo")) {
                        idNo = jsonObject.get("idNo").toString();
                    }

                    if (!jsonObject.isNull("birthday")) {
                        birthday = jsonObject.get("birthday").toString();
                    }

                    if (!jsonObject.isNull("birthdayCH")) {
                        birthdayCH = jsonObject.get("birthdayCH").toString();
                    }

                    if (!jsonObject.isNull("phone")) {
                        phone = jsonObject.get("phone").toString();
                    }

                    if (!jsonObject.isNull("email")) {
                        email = jsonObject.get("email").toString();
                    }

                    if (!jsonObject.isNull("pwd")) {
                        pwd = jsonObject.get("pwd").toString();
                    }

                    if (!jsonObject.isNull("isLogin")) {
                        // getBoolean also accepts the strings "true" and "false"; any other value
                        // throws JSONException, and because all keys share one try block, memo and
                        // isRememberPwd are then skipped.
                        isLogin = jsonObject.getBoolean("isLogin");
                    }

                    if (!jsonObject.isNull("memo")) {
                        memo = jsonObject.get("memo").toString();
                    }

                    if (!jsonObject.isNull("isRememberPwd")) {
                        isRememberPwd = jsonObject.getBoolean("isRememberPwd");
                    }

                } catch( JSONException e ) {
                    e.printStackTrace();
                }

            }
        }

        /**
         * Android's JSONObject drops a key when put is given a null value, so null fields are left
         * out, and a later readFile keeps whatever those fields held; apply writes asynchronously,
         * so this returns before the data is on disk.
         */
        public void writeToFile(Context context) {
            int mode = Context.MODE_PRIVATE;

            SharedPreferences sharedPreferences = context.getSharedPreferences( PreferencesFileName, mode );
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("no", patientNo);
                jsonObject.put("name", name);
                jsonObject.put("idNo", idNo);
                jsonObject.put("birthday", birthday);
                jsonObject.put("birthdayCH", birthdayCH);
                jsonObject.put("phone", phone);
                jsonObject.put("email", email);
                jsonObject.put("pwd", pwd);
                jsonObject.put("isLogin", isLogin );
                jsonObject.put("memo", memo);
                jsonObject.put("isRememberPwd", isRememberPwd );
                jsonObject.put("certification", certification );

                String jsonStr = jsonObject.toString();
                String zResultStr = ZipUtils.gxzip( jsonStr);
                sharedPreferences.edit().putString( PreferencesKey, zResultStr ).apply();
            } catch( JSONException e ) {
                e.printStackTrace();
            }
        }

        public void removeFile( Context context) {
            int mode = Context.MODE_PRIVATE;
            SharedPreferences sharedPreferences = context.getSharedPreferences( PreferencesFileName, mode);
            // clear removes every key in the MemberInfo file, not only the member entry.
            sharedPreferences.edit().clear().apply();
        }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(patientNo);
        dest.writeString(name);
        dest.writeString(idNo);
        dest.writeString(birthday);
        dest.writeString(birthdayCH);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(pwd);
        dest.writeString(confirmPwd);
        dest.writeByte((byte) (isLogin ? 1 : 0));
        dest.writeString(memberNewPwd);
        dest.writeString(memo);
        dest.writeByte((byte) (isRememberPwd ? 1 : 0));
        dest.writeByte((byte) (certification ? 1 : 0));
    }

    /**
     * Parcelable requires this to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<MemberItem> CREATOR = new Creator<MemberItem>() {
        @Override
        public MemberItem createFromParcel(Parcel in) {
            return new MemberItem(in);
        }

        @Override
        public MemberItem[] newArray(int size) {
            return new MemberItem[size];
        }
    };
}
