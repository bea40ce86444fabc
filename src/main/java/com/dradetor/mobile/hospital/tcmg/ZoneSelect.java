/*
 * Zone selection screen. It loads the hospital list, shows a privacy consent page and a stored
 * notification, and walks the user through location, call and notification permission prompts.
 * Taps open either a web page or a chosen zone. Choosing a zone saves it and starts GetMemoList;
 * the 9009 case of callBackFunction then picks member verification, the member page or MainMenu.
 * ApplicationShare carries the gotoNextPage and continue flags: each navigation sets gotoNextPage
 * so onPause skips close, onStart clears it, and onResume calls restart when continue is false.
 */
package com.dradetor.mobile.hospital.tcmg;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.hospital.tcmg.Function.GoldenAge;
import com.dradetor.mobile.hospital.tcmg.Function.GreenChannel;
import com.dradetor.mobile.hospital.tcmg.Function.WebTH;
import com.dradetor.mobile.library.SubFunction.GetHospital;
import com.dradetor.mobile.library.SubFunction.GetMemoList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.SharedPerferenceHelper;
import com.dradetor.mobile.library.data.HospitalItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class ZoneSelect extends CommonFunctionCallBackActivity {

    /**
     * Refers to this activity so anonymous listeners and callbacks, where this means the inner
     * object, can pass the activity as a Context.
     */
    private final Context context = this;
    public static final String IsFromMainMenu = "is from main menu";
    /**
     * Result codes a child page can return: 8888 makes onActivityResult finish this page, and 9999
     * reruns checkLoginStatus.
     */
    public static final int CLOSE_PAGE = 8888;
    public static final int CHECK_LOGIN = 9999;
    /**
     * Request codes for the ActivityCompat requests. onRequestPermissionsResult acts on only these
     * two; the EasyPermissions requests in checkPermission use 123 and 124 and get only the super
     * call.
     */
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 101;
    private final static int OTHER_PERMISSIONS_REQUEST_CODE = 102;
    private ApplicationShare share;
    private ProgressDialog statusShower;
    private boolean isFromMainMenu;
    /**
     * Set when the 9009 callback is first handled and cleared in onResume, so repeat callbacks
     * while this page stays in front are ignored.
     */
    private boolean isGetData;
    private ViewGroup loadingLayout;
    /**
     * Receives the verification outcome from MemberManager: success opens MainMenu and failure
     * opens the member page.
     */
    private final MemberManager.MemberManagerCallback memberManagerCallback = new MemberManager.MemberManagerCallback() {
        @Override
        public void verificationSuccess() {
            gotoMainPage();
        }

        @Override
        public void verificationFail() {
            gotoMemberPage();
        }
    };
    /**
     * Zone index last chosen in zoneSelectClick and passed to memberManagerConfig. It stays 0
     * until a zone is tapped.
     */
    private int clinicID;
    /**
     * Always false; handed to memberManagerConfig unchanged.
     */
    private final boolean yesForGps = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zone_select);

        share = (ApplicationShare) getApplication();
        loadingLayout = findViewById(R.id.loadingLayout);
        // The cover is shown before the branch so both paths dismiss it: the fetch callback does
        // so on completion, and the else branch does so at once.
        showCover("", "系統資料加載中，請稍後");

        // Only a missing list triggers the fetch and, after it, the permission prompts. When the
        // list is already held, no permission prompt starts from here.
        if (ApplicationShare.getCommonList().getHospitalItemList() == null) {
            new GetHospital().startToGetData(new GetHospital.Callback() {
                @Override
                public void getHospitalDidFinish(boolean yes, List<HospitalItem> hospitalItemList) {
                    hideCover();
                    if (yes) {
                        // A failed fetch leaves the list null, so the next creation of this page
                        // fetches again. Permissions are checked either way.
                        ApplicationShare.getCommonList().setHospitalItemList(hospitalItemList);
                    }

                    // Without fine location, the explanatory dialog appears at most once a day.
                    // With it, only call and notification permissions are asked.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Show rationale and request permission.
                        SharedPreferences sharedPft = context.getSharedPreferences("Update", 0);
                        long noThinkTime = sharedPft.getLong("NoThinkTimeLocation", 0);
                        // 60*60*1000*24 = 86,400,000 ms, one day. This fits in an int. A missing
                        // key reads as 0, so the first launch always shows the dialog; showing it
                        // stores the time.
                        if (System.currentTimeMillis() - noThinkTime > 60 * 60 * 1000 * 24) {
                            showLocationPermissionDialog();
                        }
                    } else {
                        requestCallAndNotificationPermissions();
                    }
                }
            });
        } else {
            hideCover();
        }
        isFromMainMenu = getIntent().getBooleanExtra(IsFromMainMenu, false);
        privacyView();
    }

    /**
     * Shows the consent page until the user agrees. Agreement is saved in appPreferenceItem, so
     * later launches hide the page at once.
     */
    private void privacyView() {
        ViewGroup privacyPage = findViewById(R.id.privacyPage);
        if (!share.appPreferenceItem.getShowPrivacy()) {
            privacyPage.setVisibility(View.GONE);
            return;
        }
        findViewById(R.id.iamsure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share.appPreferenceItem.setShowPrivacy(false);
                share.appPreferenceItem.save();
                privacyPage.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.iamNotsure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only shows an alert; the consent page stays visible until the user
                // agrees.
                CommonFunction.showAlertDialog(context, "請注意", "很抱歉，若是不同意本院的免責聲明將無法使用本App。請關閉App或是選擇同意");
            }
        });

    }

    @Override
    public void hideCover() {
        // Does nothing when no dialog was created or it is already closed.
        if (statusShower != null && statusShower.isShowing())
            statusShower.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on each start. The navigation methods set it again before leaving, so onPause
        // can tell a move to another page of this app from other pauses.
        share.setGotoNextPage(false);
        share.changeParent(getClass().getSimpleName(), this);
        share.cf.changeParentFunction(getPackageName(), this);

        final SharedPerferenceHelper userList = new SharedPerferenceHelper(this, "UserInfo.ini");
        share.cf.nslog(userList.getData("notification"));
        // The notification is stored as one string of date, memo and title joined by '#'. For
        // example, 'D#M#T' shows D after the date label, then M and T. The literal 'null' marks it
        // as already seen.
        String notificationItemString = userList.getData("notification");
        if (notificationItemString == null || notificationItemString.equals("null")) return;
        final String[] notificationItemArray = notificationItemString.split("#");
        // Any other count of parts skips the dialog; for example, a memo containing '#' gives four
        // parts.
        if (notificationItemArray.length != 3) return;

        notificationItemArray[0] = "發佈日期:" + notificationItemArray[0];
        // content of dialog
        final Dialog dialog = new Dialog(ZoneSelect.this, android.R.style.Theme_Black_NoTitleBar);
        dialog.setContentView(R.layout.notification_view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The order matches the split parts: index 0 is the date, 1 the memo and 2 the title.
        final int[] viewResId = {R.id.date, R.id.memo, R.id.title};

        for (int i = 0; i < 3; i++) {
            ((TextView) dialog.findViewById(viewResId[i])).setText(notificationItemArray[i]);
        }
        ((Button) dialog.findViewById(R.id.dissmiss)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writing 'null' makes the check above skip the dialog on the next start, so each
                // notification shows once.
                userList.saveItTo("notification", "null");
                dialog.dismiss();
            }
        });
        // Also covers closing by other means, such as the back key, so the notification is marked
        // seen however the dialog closes.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                userList.saveItTo("notification", "null");
            }
        });
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets the next 9009 callback be handled after returning to this page.
        isGetData = false;
        share.cf.nslog("on resume");
        // The shared state is restarted whenever the continue flag is false; the exit dialog below
        // is one place that clears it.
        if (!share.isContinue()) {
            share.restart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        share.cf.nslog("pause");
        // Closes the shared state only when the pause did not come from gotoMainPage,
        // gotoMemberPage or gotoWebPage, which set the flag first.
        if (!share.isGotoNextPage())
            share.close();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home both open an exit confirmation instead of acting directly.
        if (keyCode == KeyEvent.KEYCODE_BACK || (keyCode == KeyEvent.KEYCODE_HOME)) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("離開？");
            alertDialog.setMessage(String.format(Locale.TAIWAN, "請問是否離開%s?", getString(R.string.app_name)));
            alertDialog.setPositiveButton("確定", new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (statusShower != null && statusShower.isShowing()) {
                        statusShower.dismiss();
                    }
                    Intent intent = new Intent();
                    // Marks the session as not continuing before finishing.
                    share.setContinue(false);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
            alertDialog.setNegativeButton("取消", null);
            alertDialog.show();
            // hand a neutral key to the default handling so it does not close the page
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("static-access")
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code, not the request code, picks the action. For example, a child finishing
        // with 9999 reruns the login check, and with 8888 this page closes too.
        if (resultCode == CLOSE_PAGE) {
            finish();
        } else if (resultCode == CHECK_LOGIN) {
            checkLoginStatus();
        }
    }

    /**
     * Posted to the UI thread so it can be called from any thread; hideLoadingView works the same
     * way.
     */
    private void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    public void zoneSelectClick(View view) {
        // A tag that is not a number throws NumberFormatException here.
        int tag = Integer.parseInt((view.getTag().toString()));
        Class<?> c = null;
        final int type = 1000;
        // Tags 2001, 2002 and 2003 map to GoldenAge, GreenChannel and WebTH. For example, 2002 -
        // 1001 = 1001, which is type + 1.
        switch (tag - 1001) {
            case type + 0:
                c = GoldenAge.class;
                break;
            case type + 1:
                c = GreenChannel.class;
                break;
            case type + 2:
                c = WebTH.class;
                break;
        }

        if (c != null) {
            gotoWebPage(c);
            return;
        }

        // Other tags at 2004 or above are ignored. Below 2001 the offset is the zone index; for
        // example, tag 1003 selects zone 2.
        int zoneIndex = tag - 1001;
        if (zoneIndex >= type) {
            return;
        }
        // The zone is stored in preferences, in the common list and in clinicID, so
        // callBackFunction can pass it to memberManagerConfig.
        share.appPreferenceItem.setSelectZone(zoneIndex);
        share.appPreferenceItem.save();

        ApplicationShare.getCommonList().setSelectZone(zoneIndex);
        clinicID = zoneIndex;

        checkLoginStatus();
    }

    private void gotoWebPage(Class<?> activityClass) {
        Intent intent = new Intent();
        intent.setClass(this, activityClass);
        // Set before starting so the onPause of this page keeps the shared state open.
        share.setGotoNextPage(true);
        // Started for a result so the child can return CLOSE_PAGE or CHECK_LOGIN to
        // onActivityResult.
        startActivityForResult(intent, 0);
    }


    /**
     * Covers the screen with both the overlay and a progress dialog; gotoMainPage and
     * gotoMemberPage remove them.
     */
    private void checkLoginStatus() {
        showLoadingView();
        showCover("", "加載中");
        // Creates a new GetMemoList on every check and keeps it on the shared object.
        share.getMemoList = new GetMemoList();
        share.getMemoList.startToGetData(context);
    }

    /**
     * Only code 9009 is acted on; other codes are ignored.
     */
    public void callBackFunction(int whichClass) {
        switch (whichClass) {
            case 9009:
                if (isGetData) break;
                isGetData = true;
                // Without a login lock the user goes straight to MainMenu. With one,
                // memberManagerConfig decides: false leads to MainMenu. True leads to verification
                // if already logged in, with the result arriving in memberManagerCallback, or to
                // the member page if not.
                if (share.isLoginLock()) {
                    if (CommonFunction.memberManagerConfig(context, clinicID, share.fcmHelper.getDeviceToken(), yesForGps, memberManagerCallback)) {
                        MemberManager mm = MemberManager.getInstance();
                        if (mm.isLogin()) {
                            mm.verification();
                        } else {
                            gotoMemberPage();
                        }
                    } else {
                        gotoMainPage();
                    }
                } else {
                    gotoMainPage();
                }
                break;
            default:
                break;
        }
    }

    public void gotoMainPage() {
        share.setGotoNextPage(true);
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        hideCover();
        hideLoadingView();
    }

    private void gotoMemberPage() {
        share.setGotoNextPage(true);
        // Hands control to the start method of MemberManager; this page is not finished.
        MemberManager.getInstance().start();
        hideCover();
        hideLoadingView();
    }

    @Override
    protected void showCover(String title, String msg) {
        // Dismisses any earlier dialog first, so statusShower refers to the one on screen.
        hideCover();
        statusShower = ProgressDialog.show(this, title, msg, true, true);
        // Neither Back nor a touch outside closes it; it stays until code dismisses it.
        statusShower.setCancelable(false);
        statusShower.setCanceledOnTouchOutside(false);
    }

    // region  ------------------ permission -----------------------------------------------------------
    private void checkPermission() {
        // On API 33 and above, call, notification and fine location are asked together under code
        // 123. Once all three are held, background location is asked separately under code 124.
        // Below 33, only call and fine location are asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            String[] permission = {
                    Manifest.permission.CALL_PHONE,
                    Manifest.permission.POST_NOTIFICATIONS,
                    Manifest.permission.ACCESS_FINE_LOCATION
            };
            String[] permissionBackgroundPosition = {
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            };
            boolean check = EasyPermissions.hasPermissions(this, permission);
            if (!check) {
                PermissionRequest request = new PermissionRequest.Builder(this,
                        123,
                        permission)
                        .setRationale("請授權GPS前景權限以啟用自助報到功能")
                        .setNegativeButtonText("取消")
                        .setPositiveButtonText("授權")
                        .build();
                EasyPermissions.requestPermissions(request);
                // Background location is then asked only on a later call of checkPermission, once
                // the foreground set is granted.
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                check = EasyPermissions.hasPermissions(this, permissionBackgroundPosition);
                if (!check) {
                    PermissionRequest request = new PermissionRequest.Builder(this,
                            124,
                            permissionBackgroundPosition)
                            .setRationale("請授權GPS背景位置權限以啟用自助報到功能，請選擇\"一律允許\"")
                            .setNegativeButtonText("取消")
                            .setPositiveButtonText("授權")
                            .build();
                    EasyPermissions.requestPermissions(request);
                }
            }
            return;
        }
        String[] permission = {
                Manifest.permission.CALL_PHONE,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        boolean check = EasyPermissions.hasPermissions(this, permission);
        if (!check) {
            PermissionRequest request = new PermissionRequest.Builder(this,
                    123,
                    permission)
                    .setRationale("App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。")
                    .setNegativeButtonText("取消")
                    .setPositiveButtonText("授權")
                    .build();
            EasyPermissions.requestPermissions(request);
        }

    }

    /**
     * Explains the location need before any system prompt. Agreeing runs checkPermission; refusing
     * asks only for call and notification permissions.
     */
    private void showLocationPermissionDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("位置權限請求");
        builder.setMessage("為了提供您線上自助報到與就診通知功能，我們需要存取您的 GPS 位置權限。若是您選擇同意，請在後續系統詢問時選擇‘使用應用程式時’");
        builder.setPositiveButton("同意", (dialog, which) -> {
            checkPermission();
        });
        builder.setNegativeButton("拒絕", (dialog, which) -> {
            requestCallAndNotificationPermissions();
        });
        // The time is stored when the dialog is shown, whatever the choice, so the one-day wait in
        // onCreate counts from now.
        getSharedPreferences("Update", 0).edit().putLong("NoThinkTimeLocation", System.currentTimeMillis()).apply();
        builder.show();
    }


    /**
     * Asks for fine location alone under code 101; its result handler then moves on to call and
     * notification permissions. When location is already granted, this method moves on directly.
     */
    private void requestLocationPermission() {
        // Check permission
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Request for permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        } else {
            requestCallAndNotificationPermissions();
        }
    }

    /**
     * Requests only the permissions not yet granted. When both are held, no request is made and no
     * result callback follows.
     */
    private void requestCallAndNotificationPermissions() {
        String[] permissions = new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS};
        List<String> permissionsToRequest = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permission);
            }
        }

        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[0]), OTHER_PERMISSIONS_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Whether location was granted or not, the flow continues to the call and notification
        // request.
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE) {
            // Check if permission granted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission granted
                Log.d("Permission", "位置權限已授權");
            }
            requestCallAndNotificationPermissions();
        }

        if (requestCode == OTHER_PERMISSIONS_REQUEST_CODE) {
            // Maps each permission to its result so the checks below find it regardless of the
            // order in the arrays.
            Map<String, Integer> perms = new HashMap<>();
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }

            if (perms.containsKey(Manifest.permission.CALL_PHONE) && perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "通話權限已授權");
            } else {
                Log.d("Permission", "通話權限被拒絕");
            }

            if (perms.containsKey(Manifest.permission.POST_NOTIFICATIONS) && perms.get(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "通知權限已授權");
            } else {
                Log.d("Permission", "通知權限被拒絕");
            }
        }
    }

    // endregion ------------------ permission -----------------------------------------------------------
}
