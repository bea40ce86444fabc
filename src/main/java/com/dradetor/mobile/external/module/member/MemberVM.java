/*
 * Keeps one member record for the screen, loaded lazily from a stored file, and runs the member
 * actions (login, logout, forgotten password, registration, profile update, password change)
 * against it. Each action reads that shared item and checks its fields in a fixed order. The first
 * empty or invalid field stops the action and sends its prompt to the caller's callback. When
 * every check passes, the item goes to MemberHelper, and the reply handler maps the server result
 * to a success flag and message. On success it may copy data back into the item, write the item
 * file, or update the saved member list.
 */
package com.dradetor.mobile.external.module.member;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dradetor.mobile.external.module.library.common.CommonFunction;
import com.dradetor.mobile.external.module.library.data.FHCReturnItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;

public class MemberVM extends AndroidViewModel {

    /**
     * Stays null until getMemberItem first runs. Every action reads it through that getter, so
     * values set on the held item are what later calls validate and send.
     */
    private MutableLiveData<MemberItem> memberItem;

    public boolean isFromBarcode = false; // barcode是否會剖析填入
    public String barcodeBack; // 存放barcode字串

    public MemberVM(Application application){
        super(application);
    }

    /**
     * On first call it builds a MemberItem, fills it with readFile from the application context,
     * and wraps it in LiveData. Later calls return the same LiveData, so the item is read from
     * storage only once per view model.
     */
    public MutableLiveData<MemberItem> getMemberItem() {
        if (memberItem == null) {
            MemberItem tempMemberItem = new MemberItem();
            tempMemberItem.readFile(getApplication().getApplicationContext());

            memberItem = new MutableLiveData<>(tempMemberItem);
        }
        return memberItem;
    }

    public void login(@Nullable MemberVMCallback callback) {
        // Requires ID number, then birthday, then password, all non-empty. Only the first missing
        // field's message is reported; for example, with an empty birthday and an empty password
        // the caller gets the birthday prompt.
        MemberItem memberItem = this.getMemberItem().getValue();
        boolean isSuccess = false;
        String message = "";
        if (TextUtils.isEmpty(memberItem.getIdNo())) {
            message = "請輸入身分證字號";
        } else if (TextUtils.isEmpty(memberItem.getBirthday())) {
            message = "請選擇生日";
        } else if (TextUtils.isEmpty(memberItem.getPwd())) {
            message = "請輸入密碼";
        } else {
            isSuccess = true;
        }

        if (isSuccess) {
            // Only memberHelperLoginDidFinish is overridden here, so the reply arrives through
            // that one method.
            MemberHelper.login(memberItem, new MemberHelper.MemberHelperCallback() {
                @Override
                public void memberHelperLoginDidFinish(boolean isSuccess, FHCReturnItem returnItem) {
                    // The whole reply, including the save on success, is handled inside this null
                    // check. With a null callback the shared item is left unchanged.
                    if (callback != null) {
                        if (isSuccess == true) { //網路有成功
                            // The reply's member fields are copied onto the existing item rather
                            // than replacing it, so the ID, birthday and password the user entered
                            // stay in place.
                            MemberItem tempMemberItem = returnItem.getData().getMemberItem();
                            memberItem.setName(tempMemberItem.getName());
                            memberItem.setPhone(tempMemberItem.getPhone());
                            memberItem.setEmail(tempMemberItem.getEmail());
                            memberItem.setMemo(tempMemberItem.getMemo());
                            memberItem.setLogin(true);
                            memberItem.setPatientNo(tempMemberItem.getPatientNo());
                            memberItem.setCertification(tempMemberItem.isCertification());
                            // The file is written before the item is added to the member list, so
                            // both stores hold the same logged-in data.
                            memberItem.writeToFile(getApplication().getApplicationContext());

                            addToMemberList(memberItem);

                            // Push news items and their number from the reply go to the
                            // MemberManager singleton. Verification is then reported as true
                            // before the caller hears of the success.
                            MemberManager.getInstance().setPushInfo(
                                    returnItem.getData().getPushNewsItems(), returnItem.getData().getPushnews_no());
                            MemberManager.getInstance().verificationCallback(true);
                            callback.loginCompletion(isSuccess, returnItem.getData().getDesc());
                        } else {
                            // Picks the message for a failed login. A non-empty reply description
                            // wins over the data description. The data description is used only
                            // when the reply description is empty. When both are empty, or there
                            // is no reply object, a generic network error is sent. For example, an
                            // empty reply description with the data description "X" yields "X".
                            String descStatus = "";
                            String descData = "";

                            if (null != returnItem) {
                                descStatus = returnItem.getDesc();
                                if (returnItem.getData() != null) {
                                    descData = returnItem.getData().getDesc();
                                }
                            }
                            if (descStatus.length() == 0 && descData.length() == 0) {
                                callback.loginCompletion(isSuccess, "發生不明錯誤，可能是網路問題，請稍後再試。");
                            } else if (descStatus.length() != 0) {
                                callback.loginCompletion(isSuccess, descStatus);
                            }else {
                                callback.loginCompletion(isSuccess, descData);
                            }
                        }
                    }
                }
            });

        } else {
            // Validation failed, so the server is not contacted and the caller gets the first
            // failing field's prompt.
            if (callback != null) {
                callback.loginCompletion(isSuccess, message);
            }
        }
    }

    public void logout(@Nullable MemberVMCallback callback) {
        // Runs before the callback check, so MemberManager is told of the logout on every call.
        MemberManager.getInstance().logoutCallback();
        if (callback != null) {
            // The stored member file is removed only when a callback is passed. A null callback
            // still runs logoutCallback but leaves the file in place. The item is read through
            // getMemberItem, which creates it first when needed.
            this.getMemberItem().getValue().removeFile(getApplication().getApplicationContext());
            callback.logoutCompletion(true, "");
        }
    }

    public void forgetPassword(@Nullable MemberVMCallback callback) {
        // Only ID number and birthday are required here; the password is not checked.
        MemberItem memberItem = this.getMemberItem().getValue();
        boolean isSuccess = false;
        String message = "";
        if (TextUtils.isEmpty(memberItem.getIdNo())) {
            message = "請輸入身分證字號";
        } else if (TextUtils.isEmpty(memberItem.getBirthday())) {
            message = "請選擇生日";
        } else {
            isSuccess = true;
        }

        if (isSuccess) {
            MemberHelper.forgetPassword(memberItem, new MemberHelper.MemberHelperCallback() {
                @Override
                public void memberHelperForgetPasswordDidFinish(boolean isSuccess, FHCReturnItem returnItem) {
                    if (callback != null) {
                        if (isSuccess == true) { //網路有成功
                            // An isValid of "0" counts as success and passes the data description
                            // through unchanged.
                            String temp = returnItem.getData().getDesc();
                            if (returnItem.getData().getIsValid().equals("0")) {
                                callback.forgetPasswordCompletion(isSuccess, temp);
                            } else {
                                // When isValid is not "0", the server text is used only if it is
                                // longer than two characters. A description of exactly two
                                // characters, such as "OK", is replaced by the generic data-error
                                // prompt, and the flag is forced to false.
                                if (temp.length() > 2) {
                                    callback.forgetPasswordCompletion(false, temp);
                                }else {
                                    callback.forgetPasswordCompletion(false,"資料有誤，請檢查輸入的資料是否正確");
                                }
                            }
                        } else {
                            callback.forgetPasswordCompletion(isSuccess, "發生不明錯誤，可能是網路問題，請稍後再試。");
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.forgetPasswordCompletion(isSuccess, message);
            }
        }
    }

    public void addMember(@Nullable MemberVMCallback callback) {
        // Checks run in order: name, then an ID or residence number that must be non-empty and
        // pass isValidIDorRCNumber, then birthday, phone, email format, password, confirmation,
        // and finally an exact equals match of the two passwords. The email has no separate empty
        // check, so an empty email depends on isValidEmail.
        MemberItem memberItem = this.getMemberItem().getValue();
        boolean isSuccess = false;
        String message = "";
        if (TextUtils.isEmpty(memberItem.getName())) {
            message = "請輸入姓名";
        } else if ((TextUtils.isEmpty(memberItem.getIdNo())) || (CommonFunction.isValidIDorRCNumber(memberItem.getIdNo()) == false)) {
            message = "請檢查身分證字號或居留證號是否正確";
        } else if (TextUtils.isEmpty(memberItem.getBirthday())) {
            message = "請輸入出生日期";
        } else if (TextUtils.isEmpty(memberItem.getPhone())) {
            message = "請輸入行動電話";
        } else if (CommonFunction.isValidEmail(memberItem.getEmail()) == false) {
            message = "請檢查E-MAIL是否正確";
        } else if (TextUtils.isEmpty(memberItem.getPwd())) {
            message = "請輸入密碼";
        } else if (TextUtils.isEmpty(memberItem.getConfirmPwd())) {
            message = "請輸入確認密碼";
        } else if (memberItem.getPwd().equals(memberItem.getConfirmPwd()) == false) {
            message = "密碼和確認密碼不同";
        } else {
            isSuccess = true;
        }

        if (isSuccess) {
            MemberHelper.addMember(memberItem, new MemberHelper.MemberHelperCallback() {
                @Override
                public void memberHelperAddMemberDidFinish(boolean isSuccess, FHCReturnItem returnItem) {
                    if (callback != null) {
                        if (isSuccess == true) { //網路有成功
                            // On a successful call the data description is passed back as is. The
                            // item is neither written to file nor added to the member list here.
                            callback.addMemberCompletion(isSuccess, returnItem.getData().getDesc());
                        } else {
                            // Uses the same message priority as a failed login: reply description,
                            // then data description, then the generic network error.
                            String descStatus = "";
                            String descData = "";

                            if (null != returnItem) {
                                descStatus = returnItem.getDesc();
                                if (returnItem.getData() != null) {
                                    descData = returnItem.getData().getDesc();
                                }
                            }
                            if (descStatus.length() == 0 && descData.length() == 0) {
                                callback.addMemberCompletion(isSuccess, "發生不明錯誤，可能是網路問題，請稍後再試。");
                            } else if (descStatus.length() != 0) {
                                callback.addMemberCompletion(isSuccess, descStatus);
                            }else {
                                callback.addMemberCompletion(isSuccess, descData);
                            }
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.addMemberCompletion(isSuccess, message);
            }
        }
    }

    public void updateProfile(@Nullable MemberVMCallback callback) {
        // Only name, phone and email format are checked, so ID, birthday and password may be empty
        // here.
        MemberItem memberItem = this.getMemberItem().getValue();
        boolean isSuccess = false;
        String message = "";
        if (TextUtils.isEmpty(memberItem.getName())) {
            message = "請輸入姓名";
        } else if (TextUtils.isEmpty(memberItem.getPhone())) {
            message = "請輸入行動電話";
        } else if (CommonFunction.isValidEmail(memberItem.getEmail()) == false) {
            message = "請檢查E-MAIL是否正確";
        } else {
            isSuccess = true;
        }

        if (isSuccess) {
            MemberHelper.updateProfile(memberItem, new MemberHelper.MemberHelperCallback() {
                @Override
                public void memberHelperUpdateProfileDidFinish(boolean isSuccess, FHCReturnItem returnItem) {
                    if (callback != null) {
                        if (isSuccess == true) { //網路有成功
                            String temp = returnItem.getData().getDesc();
                            // The item already holds the edited fields, so writing it only when
                            // isValid is "0" stores the new profile only after the server accepts
                            // it.
                            if (returnItem.getData().getIsValid().equals("0")) {
                                memberItem.writeToFile(getApplication().getApplicationContext());
                                callback.updateProfileCompletion(isSuccess, temp);
                            } else {
                                callback.updateProfileCompletion(false, temp);
                            }
                        } else {
                            callback.updateProfileCompletion(isSuccess, "發生不明錯誤，可能是網路問題，請稍後再試。");
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.updateProfileCompletion(isSuccess, message);
            }
        }
    }

    public void changePwd(@Nullable MemberVMCallback callback) {
        // Both the current password and the new password must be non-empty; no confirmation of the
        // new password is checked.
        MemberItem memberItem = this.getMemberItem().getValue();
        boolean isSuccess = false;
        String message = "";
        if (TextUtils.isEmpty(memberItem.getPwd())) {
            message = "請輸入密碼";
        } else if (TextUtils.isEmpty(memberItem.getMemberNewPwd())) {
            message = "請輸入新密碼";
        } else {
            isSuccess = true;
        }

        if (isSuccess) {
            MemberHelper.changePwd(memberItem, new MemberHelper.MemberHelperCallback() {
                @Override
                public void memberHelperChangePwdDidFinish(boolean isSuccess, FHCReturnItem returnItem) {
                    if (callback != null) {
                        if (isSuccess == true) { //網路有成功
                            String temp = returnItem.getData().getDesc();
                            if (returnItem.getData().getIsValid().equals("0")) {
                                // The new password is copied into pwd before the list update, so
                                // the saved list entry holds the new password.
                                memberItem.setPwd(memberItem.getMemberNewPwd());

                                addToMemberList(memberItem);

                                callback.changePwdCompletion(isSuccess, temp);
                            } else {
                                callback.changePwdCompletion(false, temp);
                            }
                        } else {
                            callback.changePwdCompletion(isSuccess, "發生不明錯誤，可能是網路問題，請稍後再試。");
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.changePwdCompletion(isSuccess, message);
            }
        }
    }
    /**
     * Loads the saved list and looks up the member. A match is replaced at its own index, so the
     * list order is kept; a new member is appended at the end. The list is saved in both cases.
     * For example, a member found at index 3 is removed and the new item is inserted back at index
     * 3.
     */
    public void addToMemberList(MemberItem member) {
        Context context = getApplication().getApplicationContext();
        MemberItemList memberList = new MemberItemList();
        memberList.load(context);
        if (memberList.isMemberExist(member)) {
            int index = memberList.memberIndex(member);
            // The index is checked again, so a failed lookup (-1) leaves the list unchanged
            // instead of removing an entry.
            if (index != -1) {
                memberList.getMemberItems().remove(index);
                memberList.getMemberItems().add(index, member);
            }
        } else {
            memberList.getMemberItems().add(member);
        }
        memberList.save(context);
    }

    /**
     * Each action reports through its own method with a success flag and a message meant for
     * display.
     */
    public interface Callback {
        void scanBarcodeCompletion(boolean success, String message);
        void loginCompletion(boolean success, String message);
        void logoutCompletion(boolean success, String message);
        void forgetPasswordCompletion(boolean success, String message);
        void addMemberCompletion(boolean success, String message);
        void updateProfileCompletion(boolean success, String message);
        void changePwdCompletion(boolean success, String message);
    }

    /**
     * Gives empty bodies for every method, so a caller overrides only the result it needs. As a
     * non-static inner class, an instance can only be created through an enclosing MemberVM.
     */
    public abstract class MemberVMCallback implements Callback {
        public void scanBarcodeCompletion(boolean success, String message) {};
        public void loginCompletion(boolean success, String message) {};
        public void logoutCompletion(boolean success, String message) {};
        public void forgetPasswordCompletion(boolean success, String message) {};
        public void addMemberCompletion(boolean success, String message) {};
        public void updateProfileCompletion(boolean success, String message) {};
        public void changePwdCompletion(boolean success, String message) {};
    }
}
