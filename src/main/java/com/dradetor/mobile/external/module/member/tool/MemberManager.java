/*
 * Keeps one process-wide member session. setup stores the config, clears the cached member, the
 * listeners and the push data, and hands the fhc values and the token to MemberHelper. Most
 * operations reload the member from file through the config's Context, call MemberHelper, and
 * report the outcome to the registered MemberManagerCallback list. verification and
 * updatePushCount also change the push and verification state when the server replies. The phone
 * and SMS methods queue their MemberHelper calls on one background thread. setup must come before
 * start, getMemoString and isLogin, which use configItem without checking isSetup.
 */
package com.dradetor.mobile.external.module.member.tool;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.dradetor.mobile.external.module.library.data.FHCReturnItem;
import com.dradetor.mobile.external.module.library.data.PushNewsItem;
import com.dradetor.mobile.external.module.member.Member;
import com.dradetor.mobile.external.module.member.MemberHelper;
import com.dradetor.mobile.external.module.member.MemberItem;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MemberManager {

    //region Callback
    public interface Callback {
        void logoutSuccess();
        void verificationSuccess();
        void verificationFail();
        void updatePushCountSuccess();
    }

    /**
     * Its methods are empty, so a listener overrides only the events it needs. The listener list
     * holds this type, not the bare Callback interface.
     */
    public static abstract class MemberManagerCallback implements Callback {
        @Override
        public void logoutSuccess() {}
        @Override
        public void verificationSuccess() {}
        @Override
        public void verificationFail() {}
        @Override
        public void updatePushCountSuccess() {}
    }
    //endregion

    //region MemberCallback
    public interface MemberCallback {
        void DidFinish(boolean isSuccess, String message);
    }
    //endregion

    private static final MemberManager mInstance;

    static {
        // Built once when the class loads, so getInstance never returns null and needs no locking.
        mInstance = new MemberManager();
    }

    /**
     * One worker thread, so the three phone and SMS tasks run in the order they were queued and
     * never at the same time.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    private MemberConfigItem configItem;
    private MemberItem memberItem;
    private ArrayList<MemberManagerCallback> callbacks;
    private ArrayList<PushNewsItem> pushNewsItems;
    private int pushNewsCount;
    /**
     * Highest push news number found by setPushInfo. It is 0 after initData and -1 after
     * setPushInfo gets a null or empty list.
     */
    private int maxPushNewsCount;
    private boolean isSetup;
    private boolean memberVerification;


    public static MemberManager getInstance() {
        return mInstance;
    }

    private MemberManager() {
        // isSetup stays false until setup runs, so methods that check it do nothing before then.
        initData();
        isSetup = false;
    }

    private void initData() {
        memberItem = new MemberItem();
        callbacks = new ArrayList<MemberManagerCallback>();
        pushNewsItems = new ArrayList<PushNewsItem>();
        pushNewsCount = 0;
        maxPushNewsCount = 0;
        memberVerification = false;
    }

    public void setup(MemberConfigItem configItem) {
        this.configItem = configItem;
        // This also empties callbacks, so listeners added before setup are dropped.
        initData();
        isSetup = true;
        MemberHelper.setup(configItem.getFhcId(), configItem.getFhcUrl(), configItem.getToken());
    }

    /**
     * Opens the Member activity in the host app's own package. FLAG_ACTIVITY_NO_HISTORY keeps it
     * off the back stack once the user leaves it.
     */
    public void start() {
        Context context = this.configItem.getContext();

        Intent intent = new Intent();
        ComponentName name =
                new ComponentName(context.getPackageName(), Member.class.getName());
        intent.setComponent(name);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }

    public void addCallback(MemberManagerCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(MemberManagerCallback callback) {
        callbacks.remove(callback);
    }

    public String getMemoString() {
        // The file is read again on each call, so the memo comes from saved data rather than from
        // a cached copy.
        memberItem.readFile(this.configItem.getContext());
        return memberItem.getMemo();
    }

    /**
     * Does nothing before setup or when the saved member is not logged in. Otherwise the memo is
     * saved locally first and then sent to MemberHelper.updateMemo with no callback.
     */
    public void setMemoString(String str) {
        if (!isSetup) {
            return;
        }

        Context context = this.configItem.getContext();
        memberItem.readFile(context);
        if (memberItem.isLogin()) {
            memberItem.setMemo(str);
            memberItem.writeToFile(context);
            MemberHelper.updateMemo(memberItem, null);
        }
    }

    /**
     * Uses the Context passed in rather than the configured one, so it does not depend on setup.
     * Returns the shared cached object itself, or null when the saved member is not logged in.
     */
    public MemberItem getLoginMemberItem(Context context) {
        memberItem.readFile(context);
        if (!memberItem.isLogin()) {
            return null;
        }
        return memberItem;
    }

    /**
     * Does nothing before setup or when no logged-in member is saved. On success, the server's
     * push list and member fields are copied into the cached member and saved before listeners are
     * told. On failure, the saved member is overwritten with a new MemberItem.
     */
    public void verification() {
        if (!isSetup) {
            return;
        }
        final Context tempContext = this.configItem.getContext();

        memberItem.readFile(tempContext);
        if (!memberItem.isLogin()) {
            return;
        }

        MemberHelper.login(memberItem, new MemberHelper.MemberHelperCallback() {
            @Override
            public void memberHelperLoginDidFinish(boolean isSuccess, FHCReturnItem fhcReturnItem) {
                if (isSuccess) {
                    // The push info is stored before verificationCallback runs, so listeners and
                    // updatePushCount see the new unread count.
                    MemberManager.this.setPushInfo(fhcReturnItem.getData().getPushNewsItems(),
                            fhcReturnItem.getData().getPushnews_no());
                    MemberItem member = fhcReturnItem.getData().getMemberItem();
                    MemberManager.this.memberItem.setName(member.getName());
                    MemberManager.this.memberItem.setPhone(member.getPhone());
                    MemberManager.this.memberItem.setEmail(member.getEmail());
                    MemberManager.this.memberItem.setMemo(member.getMemo());
                    MemberManager.this.memberItem.setLogin(true);
                    MemberManager.this.memberItem.setPatientNo(member.getPatientNo());
                    MemberManager.this.memberItem.setCertification(member.isCertification());
                    MemberManager.this.memberItem.writeToFile(tempContext);

                    MemberManager.this.verificationCallback(true);
                } else {
                    MemberManager.this.memberItem = new MemberItem();
                    MemberManager.this.memberItem.writeToFile(tempContext);
                    MemberManager.this.verificationCallback(false);
                }
            }
        });
    }

    /**
     * Counts items whose number is above pushnewsNo as unread and tracks the highest number.
     * Example: numbers 3, 5 and 7 with pushnewsNo 4 give pushNewsCount 2 and maxPushNewsCount 7.
     */
    public void setPushInfo(ArrayList<PushNewsItem> pushnewsItems, int pushnewsNo) {
        pushNewsCount = 0;
        // This assigns the field, not the parameter, so a null list leaves an empty list, a count
        // of 0 and a maximum of -1.
        pushNewsItems = new ArrayList<PushNewsItem>();
        maxPushNewsCount = -1;

        if (pushnewsItems == null) {
            return;
        }

        // Keeps a reference to the caller's list rather than a copy of it.
        this.pushNewsItems = pushnewsItems;
        for (PushNewsItem newsItem : pushnewsItems) {
            if (newsItem.getNo() > pushnewsNo) {
                pushNewsCount++;
            }
            if (maxPushNewsCount < newsItem.getNo()) {
                maxPushNewsCount = newsItem.getNo();
            }
        }
    }

    /**
     * Reaches the server only after setup, with a logged-in member, and when at least one item is
     * unread. It sends maxPushNewsCount as the number read so far.
     */
    public void updatePushCount() {
        if (!isSetup) {
            return;
        }
        Context context = this.configItem.getContext();

        memberItem.readFile(context);
        if (!memberItem.isLogin() || !isUpdatePushNewsCount()) {
            return;
        }

        MemberHelper.updateNewsCount(memberItem, maxPushNewsCount, new MemberHelper.MemberHelperCallback() {
            @Override
            public void memberHelperUpdateNewsCountDidFinish(boolean isSuccess, FHCReturnItem fhcReturnItem) {
                if (isSuccess) {
                    // The count is cleared and listeners are told only when the reply's IsValid is
                    // "0". Any other reply, or a failed request, leaves pushNewsCount unchanged.
                    if (fhcReturnItem.getData().getIsValid().equals("0")) {

                        MemberManager.this.pushNewsCount = 0;

                        for (Callback callback : callbacks) {
                            if (callback != null) {
                                callback.updatePushCountSuccess();
                            }
                        }
                    }
                }
            }
        });
    }
    private boolean isUpdatePushNewsCount() {
        return 0 < pushNewsCount;
    }

    /**
     * Resets only the in-memory member, the flag and the count. The saved member file,
     * pushNewsItems, maxPushNewsCount and isSetup are left as they are.
     */
    public void logoutCallback() {
        memberItem = new MemberItem();
        memberVerification = false;
        pushNewsCount = 0;

        for (Callback callback : callbacks) {
            if (callback != null) {
                callback.logoutSuccess();
            }
        }
    }

    /**
     * The reload and the flag change happen inside the loop. With no listeners, memberVerification
     * keeps its value and the file is not read. With several listeners, a success reads the file
     * once per listener.
     */
    public void verificationCallback(boolean isSuccess) {
        for (Callback callback : callbacks) {
            if (callback != null) {
                if (isSuccess) {
                    memberItem.readFile(this.configItem.getContext());
                    memberVerification = true;
                    callback.verificationSuccess();
                } else {
                    memberVerification = false;
                    callback.verificationFail();
                }
            }
        }
    }

    public boolean isLogin() {
        // Needs setup first, since configItem is null before then. The file is read again on each
        // call.
        memberItem.readFile(this.configItem.getContext());
        return memberItem.isLogin();
    }

    //region getter and setter
    public MemberConfigItem getConfigItem() {
        return configItem;
    }

    public MemberItem getMemberItem() {
        return memberItem;
    }

    public ArrayList<PushNewsItem> getPushNewsItems() {
        return pushNewsItems;
    }

    public int getPushNewsCount() {
        return pushNewsCount;
    }

    public boolean isMemberVerification() {
        return memberVerification;
    }
    //endregion

    public void memberConformPhone(final MemberCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    MemberHelper.memberConformPhone(MemberManager.this.memberItem, callback);
                } catch (Exception e) {
                    callback.DidFinish(false, e.getMessage());
                }
            }
        };

        singleThreadExecutor.execute(task);
    }

    /**
     * Runs on the same worker thread as memberConformPhone, so a request sent after a phone
     * confirmation waits for it to finish.
     */
    public void sendTokenBySMS(final MemberCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    MemberHelper.sendSMSToken(MemberManager.this.memberItem, callback);
                } catch (Exception e) {
                    callback.DidFinish(false, e.getMessage());
                }
            }
        };

        singleThreadExecutor.execute(task);
    }

    /**
     * Queues the check behind any pending phone or SMS task. The token is final so the task can
     * capture it.
     */
    public void chekSMSTokenToConform(final String token, final MemberCallback callback) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    MemberHelper.chekSMSTokenToConform(token, MemberManager.this.memberItem, callback);
                } catch (Exception e) {
                    callback.DidFinish(false, e.getMessage());
                }
            }
        };

        singleThreadExecutor.execute(task);
    }
}
