/*
 * Runs the app's home screen. It lays out three swipeable pages of image buttons for the selected
 * zone and routes each tap, by the button's numeric tag, to a screen, a dialog, a phone call or a
 * browser. It also opens slide-in department menus for live progress, online booking and the
 * medical team. Data comes from shared fetchers on share, which report back through the GetDept,
 * GetOPDProgress and GetOPDSchedule callbacks, and nowSelectFunction carries the last tapped
 * function into those replies and into the SMS verification chain. On creation it starts member
 * verification, shows the unit label from LocationHelper, and offers a flexible in-app update at
 * most once a day after the user declines one.
 */
package com.dradetor.mobile.hospital.tcmg;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetor.mobile.external.module.member.MemberItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.hospital.tcmg.Booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.hospital.tcmg.Bus.BusMenu;
import com.dradetor.mobile.hospital.tcmg.Function.About;
import com.dradetor.mobile.hospital.tcmg.Function.ExamsReports;
import com.dradetor.mobile.hospital.tcmg.Function.HospFeature;
import com.dradetor.mobile.hospital.tcmg.Function.Info;
import com.dradetor.mobile.hospital.tcmg.Function.News;
import com.dradetor.mobile.hospital.tcmg.Function.NewsWeb;
import com.dradetor.mobile.hospital.tcmg.Function.PersonalRecord;
import com.dradetor.mobile.hospital.tcmg.Function.RestTable;
import com.dradetor.mobile.hospital.tcmg.Function.RestWeb;
import com.dradetor.mobile.hospital.tcmg.Function.Team;
import com.dradetor.mobile.hospital.tcmg.HealthCheck.HealthCheck;
import com.dradetor.mobile.hospital.tcmg.Menu.MainDeptMenu;
import com.dradetor.mobile.hospital.tcmg.Menu.MainDeptMenuShowItem;
import com.dradetor.mobile.hospital.tcmg.Register.Register;
import com.dradetor.mobile.hospital.tcmg.Setup.Setup;
import com.dradetor.mobile.hospital.tcmg.TimeTable.OnLineClinicHourList;
import com.dradetor.mobile.hospital.tcmg.TodayBook.TodayBookList;
import com.dradetor.mobile.library.Location.LocationHelper;
import com.dradetor.mobile.library.SubFunction.CheckInHelper;
import com.dradetor.mobile.library.SubFunction.ExamsHelper;
import com.dradetor.mobile.library.SubFunction.GetDept;
import com.dradetor.mobile.library.SubFunction.GetOPDProgress;
import com.dradetor.mobile.library.SubFunction.GetOPDSchedule;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.InputHelper;
import com.dradetor.mobile.library.common.ScrollLayout;
import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.DivSystemInfoItem;
import com.dradetor.mobile.library.data.UserItem;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Receives the department, progress and schedule fetch results and clinic location changes as a
 * registered observer, besides handling the home screen's button taps.
 */
public class MainMenu extends CommonFunctionCallBackActivity implements
        GetDept.Callback, GetOPDProgress.Callback, GetOPDSchedule.Callback, LocationHelper.Observer {

    //
    // 參數區
    //
    private final static int FuncTypeLive = 1001; // 即時領號
    /**
     * These codes, starting with FuncTypeLive above, run from 1001 to 1019 in the same order as
     * the image arrays in setupMenu, because each button's tag is its index plus 1001; reordering
     * either side breaks the mapping.
     */
    private final static int FuncTypeTimeTable = 1002; // 線上掛號
    private final static int FuncTypeBookingReader = 1003; // 網路登錄
    private final static int FuncTypeHealthCheck_Booking = 1004; // 健檢預約
    private final static int FuncTypePersonalRecord = 1005; // 個人
    private final static int FuncTypeHospFeature = 1006; // 特色/獎項
    private final static int FuncTypeAbout = 1007; // 關於
    private final static int FuncTypeTeam = 1008; // 醫療團隊
    private final static int FuncTypeExams = 1009; // 檢驗報告
    private final static int FuncTypeRestTable = 1010; // 休診表
    private final static int FuncTypeNews = 1011; // 最新消息
    private final static int FuncTypeEHealthPay = 1012; // 繳費
    private final static int FuncTypeFansClub = 1013; // 粉絲專頁
    private final static int FuncTypeFloorGuide = 1014; //樓層導覽
    private final static int FuncTypeMap = 1015; //交通指引
    private final static int FuncTypeOfficialWeb = 1016; // 官網
    private final static int FuncTypeSetup = 1017; // 基本設定
    private final static int FuncTypeZoneSelect = 1018; // 選擇區域
    private final static int FuncTypeInfo = 1019; // 其他
    /**
     * Keys of the special "all departments" and "my departments" groups: in the live menu these
     * open the progress screen directly instead of expanding, and showDeptMenu gives them their
     * own icon.
     */
    private final static String allDeptTag = GetOPDProgress.allDeptTag;
    private final static String myDeptTag = GetOPDProgress.myDeptTag;
    /**
     * Request code that onActivityResult matches to tell the update flow's result apart from child
     * screens.
     */
    private static final int FLEXIBLE_APP_UPDATE_REQ_CODE = 123;

    private AppUpdateManager appUpdateManager;
    /**
     * Created in onCreate, registered only when the update prompt window is open, and unregistered
     * in onStop or once the status reaches INSTALLED.
     */
    private InstallStateUpdatedListener installStateUpdatedListener;

    //
    // UI區
    //
    private ScrollLayout mainScroll;
    /**
     * liveDeptMenu, timetableDeptMenu and teamDeptMenu are filled by showDeptMenu from their
     * function buttons; hiddenDeptMenu hides all four, and mhbDeptMenu gets its own header and
     * item images in showDeptMenu.
     */
    private MainDeptMenu liveDeptMenu;
    private MainDeptMenu timetableDeptMenu;
    private MainDeptMenu teamDeptMenu;
    private MainDeptMenu mhbDeptMenu;
    /**
     * Both the overlay and the menu base close any open department menu when tapped, through
     * hideDeptMenuOnClick.
     */
    private RelativeLayout hiddenDeptMenuRL;
    private LinearLayout deptMenuBase;

    private ImageButton functionMember, todayBook;

    //
    // Data區
    //
    private Context baseActivity;
    /**
     * Last tapped function code; it is the request code for launched screens and tells
     * getDeptDidFinish and the SMS check which action to resume.
     */
    private int nowSelectFunction;
    /**
     * Filled only in getDeptDidFinish, so it is null until the department fetch succeeds;
     * FuncTypeTimeTable guards on getDept having data before using it.
     */
    private ArrayList<DivSystemInfoItem> timeTableDivList;
    /**
     * Read once from the memo list in onCreate; FuncTypeTeam refuses to open the menu while it is
     * empty.
     */
    private ArrayList<DivSystemInfoItem> teamDivList;

    /**
     * Dispatches a menu tap by which menu sent it and by item type: 1 is a department group row, 2
     * is a sub-department under an expanded group.
     */
    private final MainDeptMenu.MainDeptMenuCallback mainDeptMenuCallback = new MainDeptMenu.MainDeptMenuCallback() {
        @Override
        public void didClickItem(MainDeptMenu deptMenu, MainDeptMenuShowItem menuItem) {
            if (deptMenu == liveDeptMenu) {
                if (menuItem.getType() == 1) {
                    // The all/my groups have no children, so tapping one goes straight to the
                    // progress screen with the group key as the selected department.
                    if (menuItem.getDivItem().getDivSystem().equals(allDeptTag) ||
                            menuItem.getDivItem().getDivSystem().equals(myDeptTag)) {
                        gotoRegister(menuItem.getDivItem().getDivSystem());
                        return;
                    }
                    // Flips the group's expand flag and rebuilds the whole list, passing the
                    // tapped item so the menu opens positioned at that group.
                    menuItem.getDivItem().setExpand(!menuItem.getDivItem().getExpand());
                    // The live list is produced by the progress fetcher from the shared department
                    // list, so it mirrors what getOPDProgress knows at tap time.
                    showDeptMenu(deptMenu, share.getOPDProgress.
                            getDivSystemInfoItems(share.getDept.getDivSystemInfoItems()), menuItem);
                } else if (menuItem.getType() == 2) {
                    gotoRegister(menuItem.getSubDivItem().getDivNo());
                }
            } else if (deptMenu == timetableDeptMenu) {
                if (menuItem.getType() == 1) {
                    menuItem.getDivItem().setExpand(!menuItem.getDivItem().getExpand());
                    showDeptMenu(deptMenu, timeTableDivList, menuItem);
                } else if (menuItem.getType() == 2) {
                    // The cover stays up until getOPDScheduleDidFinish hides it, on success or
                    // failure.
                    showCover("線上掛號", getString(R.string.get_clinic_table_info_tip));
                    String opdNo = menuItem.getSubDivItem().getDivNo();
                    // The schedule fetcher is created lazily on first use and then reused from
                    // share for later taps.
                    if (share.getOPDSchedule == null) {

                        share.getOPDSchedule = new GetOPDSchedule(share.getMemoList.getMemoItem());
                    }
                    // Requests the schedule of the tapped sub-department for the booking-day value
                    // in the memo item; the reply arrives in getOPDScheduleDidFinish.
                    share.getOPDSchedule.startToGetData(context, opdNo, share.getMemoList.getMemoItem().getBookingday());
                }
            } else if (deptMenu == teamDeptMenu) {
                if (menuItem.getType() == 1) {
                    menuItem.getDivItem().setExpand(!menuItem.getDivItem().getExpand());
                    showDeptMenu(deptMenu, teamDivList, menuItem);
                } else if (menuItem.getType() == 2) {
                    // The team screen is keyed by the sub-department's name, not its number;
                    // showTeam checks that a team list exists for it.
                    showTeam(menuItem.getSubDivItem().getDivName());
                }
            }
        }

        @Override
        public void hidden(MainDeptMenu deptMenu) {
            // The menu asks to close, so every department menu and the overlay are hidden and the
            // page arrows return.
            hiddenDeptMenu(null, true);
        }
    };

    private final View.OnClickListener hideDeptMenuOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hiddenDeptMenu(null, true);
        }
    };

    //
    // Init區
    //

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * 隱藏標題
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The check-in callback is attached below, before member verification starts, because a
        // successful verification asks checkInHelper for booking info and its reply toggles
        // todayBook.
        setContentView(ApplicationShare.getCommonList().getMainMenuContentLayout());

        //監聽位置通知
        LocationHelper.Share().addObserver(this);

        // 更新資料時候會用到這裡
        share.checkInHelper.setCallback(checkInCallback);

        // Kept so the anonymous callbacks can build intents and member config against this
        // activity.
        baseActivity = this;
        nowSelectFunction = 0;

        // Used by the 2001 and 2002 page arrows to snap between the three pages.
        mainScroll = (ScrollLayout) findViewById(R.id.mainScrollLayout);

        liveDeptMenu = (MainDeptMenu) findViewById(R.id.liveDeptMenu);
        timetableDeptMenu = (MainDeptMenu) findViewById(R.id.timetableDeptMenu);
        teamDeptMenu = (MainDeptMenu) findViewById(R.id.teamDeptMenu);
        mhbDeptMenu = (MainDeptMenu) findViewById(R.id.mhbDeptMenu);

        hiddenDeptMenuRL = (RelativeLayout) findViewById(R.id.hiddenDeptMenuRL);
        hiddenDeptMenuRL.setOnClickListener(hideDeptMenuOnClick);

        deptMenuBase = (LinearLayout) findViewById(R.id.deptMenuBase);
        deptMenuBase.setOnClickListener(hideDeptMenuOnClick);
        // System setup runs before the memo list is read for the popup notice and team list below.
        share.systemSetup(context);

        //顯示公告
        share.getMemoList.showPopupMessage(context, 0);

        // Taken once here; a later refresh of the memo list does not update this reference unless
        // the same list object is changed.
        teamDivList = share.getMemoList.getTeamDivSystemInfoItems();

        // 點上方圖片切換區域
        ((ImageView) findViewById(R.id.topImage)).setTag(FuncTypeZoneSelect);

        // The selected zone index picks which of the three image sets fills the pages.
        setupMenu(ApplicationShare.getCommonList().getSelectZone());

        functionMember = (ImageButton) findViewById(R.id.functionMember);

        // Both icon buttons are looked up before verification starts, since the member callbacks
        // change their image and visibility.
        todayBook = (ImageButton) findViewById(R.id.todayBook);
        // Verification runs only when memberManagerConfig reports success; its outcome comes back
        // through memberManagerCallback.
        if (CommonFunction.memberManagerConfig(baseActivity, ApplicationShare.getCommonList().getSelectZone(), share.fcmHelper.getDeviceToken(),
                false, memberManagerCallback))
            MemberManager.getInstance().verification();

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Creates a listener for request flow updates.
        installStateUpdatedListener = state -> {
            // A finished download asks the user whether to install now.
            if (state.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackBarForCompleteUpdate();
            } else if (state.installStatus() == InstallStatus.INSTALLED) {
                // After installation the listener has nothing left to do, so it is removed.
                removeInstallStateUpdateListener();
            } else if (state.installStatus() == InstallStatus.DOWNLOADING) {
                // Progress is shown as a percentage with two decimals, for example 2,500,000 of
                // 10,000,000 bytes gives "25.00".
                long bytesDownloaded = state.bytesDownloaded();
                long totalBytesToDownload = state.totalBytesToDownload();
                // 顯示下載進度
                Toast.makeText(getApplicationContext(), String.format("更新版本下載中 %.2f", (float) bytesDownloaded / totalBytesToDownload * 100.0), Toast.LENGTH_LONG).show();

            }

        };

        // NoThinkTime holds when the user last declined an update; 0 means there is no pending
        // decline.
        SharedPreferences sharedVersion = context.getSharedPreferences("Update", MODE_PRIVATE);
        long noThinkTime = sharedVersion.getLong("NoThinkTime", 0);
        long nowTime = System.currentTimeMillis();
        // With NoThinkTime at 0 the interval equals the current epoch time, so the check below
        // always passes; after a decline it passes only once more than 86,400,000 ms have gone by.
        long interval = nowTime - noThinkTime;

        // 使用者取消更新後一天內不再提示
        if (interval > 86400000L) {
            // Register listener before starting the update.
            appUpdateManager.registerListener(installStateUpdatedListener);
            // The update flow starts only when an update is available and the flexible type is
            // allowed for it.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    startUpdateFlow(appUpdateInfo);
                }
            });
        }
        // Fills the unit label right away with the current clinic ID, without waiting for the next
        // location notification.
        onLocationUpdated(LocationHelper.Share().getClinicID());
    }

    @Override
    protected void onDestroy() {
        // Removing the observer pairs with the addObserver call in onCreate, so no updates reach a
        // destroyed activity.
        super.onDestroy();

        //移除位置通知
        LocationHelper.Share().removeObserver(this);
    }

    //
    // 內部運作區
    //
    private void setupMenu(int funcZone){
        // The nine button IDs of one page layout; the same IDs are looked up in each of the three
        // inflated pages.
        int [] buttonIDArray = new int[]{
                R.id.function1,R.id.function2,R.id.function3,
                R.id.function4,R.id.function5,R.id.function6,
                R.id.function7,R.id.function8,R.id.function9
        };

        // Each zone supplies 19 images, one per function code from 1001 to 1019, in the same
        // order.
        Integer[] zlFunctionImgResArray = new Integer[]{
                R.drawable.homemenuzl0100,R.drawable.homemenuzl0200,R.drawable.homemenuzl0300,
                R.drawable.homemenuzl2100,R.drawable.homemenuzl0500,R.drawable.homemenuzl0600,
                R.drawable.homemenuzl0700, R.drawable.homemenuzl0800, R.drawable.homemenuzl0900,
                R.drawable.homemenuzl1000, R.drawable.homemenuzl1100, R.drawable.homemenuzl1200,
                R.drawable.homemenuzl1300, R.drawable.homemenuzl1400, R.drawable.homemenuzl1500,
                R.drawable.homemenuzl1600, R.drawable.homemenuzl1700, R.drawable.homemenuzl1800,
                R.drawable.homemenuzl1900
        };

        Integer[] ymFunctionImgResArray = new Integer[]{
                R.drawable.homemenuym0100,R.drawable.homemenuym0200,R.drawable.homemenuym0300,
                R.drawable.homemenuym0400,R.drawable.homemenuym0500,R.drawable.homemenuym0600,
                R.drawable.homemenuym0700, R.drawable.homemenuym0800, R.drawable.homemenuym0900,
                R.drawable.homemenuym1000, R.drawable.homemenuym1100, R.drawable.homemenuym1200,
                R.drawable.homemenuym1300, R.drawable.homemenuym1400, R.drawable.homemenuym1500,
                R.drawable.homemenuym1600, R.drawable.homemenuym1700, R.drawable.homemenuym1800,
                R.drawable.homemenuym1900
        };

        Integer[] thFunctionImgResArray = new Integer[]{
                R.drawable.homemenuth0100,R.drawable.homemenuth0200,R.drawable.homemenuth0300,
                R.drawable.homemenuth0400,R.drawable.homemenuth0500,R.drawable.homemenuth0600,
                R.drawable.homemenuth0700, R.drawable.homemenuth0800, R.drawable.homemenuth0900,
                R.drawable.homemenuth1000, R.drawable.homemenuth1100, R.drawable.homemenuth1200,
                R.drawable.homemenuth1300, R.drawable.homemenuth1400, R.drawable.homemenuth1500,
                R.drawable.homemenuth1600, R.drawable.homemenuth1700, R.drawable.homemenuth1800,
                R.drawable.homemenuth1900
        };

        // List positions 0, 1 and 2 are the zl, ym and th sets, so funcZone must be 0 to 2; any
        // other value makes get throw IndexOutOfBoundsException.
        List<List<Integer>> areasFunctionItemImageArrayList = new ArrayList<List<Integer>>();
        areasFunctionItemImageArrayList.add(Arrays.asList(zlFunctionImgResArray));
        areasFunctionItemImageArrayList.add(Arrays.asList(ymFunctionImgResArray));
        areasFunctionItemImageArrayList.add(Arrays.asList(thFunctionImgResArray));
        Integer[] functionItemImageArray = areasFunctionItemImageArrayList.get(funcZone).toArray
                (new Integer[areasFunctionItemImageArrayList.get(funcZone).size()]);

        // This is the same view as mainScroll; pages are appended to it, so calling setupMenu
        // again would add three more pages.
        ScrollLayout scrollLayout = (ScrollLayout) findViewById(R.id.mainScrollLayout);
        // 共3頁，每頁9個按鈕
        for (int pageIndex=0;pageIndex < 3;pageIndex++){
            View viewToAdd = View.inflate(context,R.layout.mainmenu_page,null);
            for (int buttonIndex=0;buttonIndex<9;buttonIndex++){
                ImageButton toModify = (ImageButton)viewToAdd.findViewById(buttonIDArray[buttonIndex]);
                // Slot index runs over all three pages: page 2, button 0 gives index 18 and tag
                // "1019" (FuncTypeInfo), while page 2, button 1 gives 19, past the 19 images, so
                // it is hidden.
                int functionItemIndex = (pageIndex * 9) + buttonIndex;
                if (functionItemIndex < functionItemImageArray.length) {
                    toModify.setBackgroundResource(functionItemImageArray[functionItemIndex]);
                    // The tag is stored as a string because allFunctionkButtonlistener parses it
                    // with Integer.parseInt.
                    toModify.setTag(String.valueOf((functionItemIndex + 1001)));
                    toModify.setVisibility(View.VISIBLE);
                }
                else {
                    // INVISIBLE rather than GONE keeps the empty slots taking up space, so the
                    // grid layout of the last page stays aligned.
                    toModify.setVisibility(View.INVISIBLE);
                }
            }
            scrollLayout.addView(viewToAdd);
        }
    }

    /**
     * Reacts to MemberManager results: refreshes the badge icon, syncs booking info, and sends the
     * user back to MainActivity when login lock is on and the session is lost.
     */
    MemberManager.MemberManagerCallback memberManagerCallback = new MemberManager.MemberManagerCallback() {
        @Override
        public void verificationSuccess() {
            updateMemberIcon();
            share.checkInHelper.checkMemberBookInfo();

            // The verified member is appended to the saved user list when no entry has the same ID
            // number, and the list is saved only in that case.
            ArrayList<UserItem> userArray = share.setupItem.getUserItems();

            MemberItem mi = MemberManager.getInstance().getMemberItem();

            boolean isAlreadyAdd = false;
            for (UserItem item : userArray) {
                if (item.getIdNumber().equals(mi.getIdNo())) {
                    isAlreadyAdd = true;
                    break;
                }
            }

            if (!isAlreadyAdd) {
                UserItem item = new UserItem();
                item.setIdNumber(mi.getIdNo());
                item.setBirthday(mi.getBirthday());
                item.setBirthdayCH(mi.getBirthdayCH());

                userArray.add(item);

                share.setupItem.setUserItems(userArray);
                share.setupItem.save();
            }
        }

        @Override
        public void verificationFail() {
            // With login lock on, a failed verification clears the task and restarts from
            // MainActivity; otherwise the home screen stays as it is.
            if(share.isLoginLock()) {
                Intent intent = new Intent();
                intent.setClass(baseActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        }
        @Override
        public void updatePushCountSuccess() {
            updateMemberIcon();
        }

        @Override
        public void logoutSuccess() {
            if(share.isLoginLock()) {
                Intent intent = new Intent();
                intent.setClass(baseActivity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // Without login lock the user stays here, so the today-booking button is hidden
                // and the icon is reset to the new push count.
                todayBook.setVisibility(View.GONE);
                updateMemberIcon();
            }

        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        
        // Stops update status delivery whenever the activity leaves the screen; registration
        // happens only in onCreate.
        removeInstallStateUpdateListener();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs on every return from a child screen, before the result code is examined.
        share.cf.changeParentFunction(getPackageName(), baseActivity);
        share.cf.nslog("Get At MainMenu");

        // Result codes 1001 and 1002 are set by child screens: 1001 gives the progress fetcher
        // this context again, and 1002 triggers onUserLeaveHint.
        switch (resultCode) {
            case 1001:
                share.getOPDProgress.setContext(context);
                break;
            case 1002:
                onUserLeaveHint();
                break;
        }

        // Only the update flow's request code reaches this block; child screens use their function
        // code or 0.
        if (requestCode == FLEXIBLE_APP_UPDATE_REQ_CODE) {
            if (resultCode == RESULT_CANCELED) {
                // A decline stores the current time, which suppresses the prompt in onCreate for
                // the next 86,400,000 ms.
                SharedPreferences sharedVersion = context.getSharedPreferences("Update", MODE_PRIVATE);
                sharedVersion.edit()
                        .putLong("NoThinkTime", System.currentTimeMillis())
                        .apply();
                
                share.cf.nslog("Update canceled by user! Result Code: " + resultCode);
            }

            else if (resultCode == RESULT_OK) {
                // Success and every other result reset NoThinkTime to 0, so the next onCreate
                // checks for an update again.
                SharedPreferences sharedVersion = context.getSharedPreferences("Update", MODE_PRIVATE);
                sharedVersion.edit()
                        .putLong("NoThinkTime", 0)
                        .apply();
                
                share.cf.nslog("Update success! Result Code: " + resultCode);
            }

            else {
                SharedPreferences sharedVersion = context.getSharedPreferences("Update", MODE_PRIVATE);
                sharedVersion.edit()
                        .putLong("NoThinkTime", 0)
                        .apply();

                share.cf.nslog("Update Failed! Result Code: " + resultCode);
            }
        }
    }

    //
    // 功能區
    //
    public void allFunctionkButtonlistener(View view) {
        // Shared click handler for every function button; the clicked view's tag decides the
        // action.
        Log.d("sam", String.valueOf(view.getTag()));
        Intent nextintent = new Intent();
        // Tags may be strings from setupMenu or the Integer set on topImage; String.valueOf
        // handles both, and a missing or non-numeric tag makes parseInt throw.
        nowSelectFunction = Integer.parseInt(String.valueOf(view.getTag()));
        // The progress fetcher loses its context on every tap; only the live-progress path sets it
        // back, in showRegisterDeptMenu or on result code 1001.
        share.getOPDProgress.setContext(null);
        switch (nowSelectFunction) {
            case FuncTypeLive:
                // Live progress needs both the progress data and the department list fetched
                // before any menu can be built.
                if (share.getOPDProgress.isGetInternetData() &&
                        share.getDept.isGetInternetData()) {
                    showRegisterDeptMenu();
                }
                else {
                    CommonFunction.showAlertDialog(this, "看診進度", "尚未取得看診進度資料，可能是網路問題，請稍候再試。");
                }

                return;
            case FuncTypeTimeTable:
                // Opening the booking menu needs department data; the menu is drawn from
                // timeTableDivList with no group pre-selected.
                if (share.getDept.isGetInternetData()) {
                    showDeptMenu(timetableDeptMenu, timeTableDivList, null);
                } else {
                    CommonFunction.showAlertDialog(this, "線上掛號", "尚未取得科別，可能是網路問題，請稍候再試。");
                }

                return;
            case FuncTypeBookingReader: // 網路登錄
                nextintent.setClass(this, OnLineBookingReaderDataInput.class);
                break;
            case FuncTypeHealthCheck_Booking: // 健檢預約
                // Zone 0 has an in-app health-check booking screen; other zones dial the booking
                // phone from the memo item.
                if (ApplicationShare.getCommonList().getSelectZone() == 0) {
                    nextintent.setClass(this, HealthCheck.class);
                } else {
                    share.cf.callThePhone(context, share.getMemoList.getMemoItem().getBookingphone(), "掛號專線");
                    return;
                }

                break;
            case FuncTypePersonalRecord: // 個人資料
                nextintent.setClass(this, PersonalRecord.class);
                break;
            case FuncTypeHospFeature: // 特色
                nextintent.setClass(this, HospFeature.class);
                break;
            case FuncTypeAbout: // 關於
                nextintent.setClass(this, About.class);
                break;
            case FuncTypeTeam: // 醫療團隊
                //是否會空 等網路抓下來才能秀
                if (teamDivList.size() != 0) {
                    showDeptMenu(teamDeptMenu, teamDivList, null);
                } else {
                    CommonFunction.showAlertDialog(this, "醫療團隊", "尚未取得科別資料，可能是網路問題，請稍候再試。");
                }

                return;
            case FuncTypeExams:
                // Exams open only for a logged-in, certified member; otherwise checkMember shows a
                // dialog, and the SMS flow later resumes through nowSelectFunction.
                if (checkMember(nowSelectFunction)) {
                    gotoHealthRecords_Exams();
                }
                return;
            case FuncTypeRestTable:
                // A "rest" entry in the website map switches from the native rest table to the web
                // page; "news" below works the same way.
                if (share.getMemoList.getMemoItem().getWebsite().get("rest") == null) {
                    nextintent.setClass(this, RestTable.class);
                } else {
                    nextintent.setClass(this, RestWeb.class);
                }
                break;
            case FuncTypeNews: // 最新消息
                if (share.getMemoList.getMemoItem().getWebsite().get("news") == null) {
                    nextintent.setClass(this, News.class);
                } else {
                    nextintent.setClass(this, NewsWeb.class);
                }
                break;
            case FuncTypeEHealthPay: // 繳費

                // In zone 0 the payment app is launched when installed, else showEHealthpay offers
                // to install it; other zones only show a not-available notice.
                if (ApplicationShare.getCommonList().getSelectZone() == 0) {
                    Intent intent = getPackageManager().getLaunchIntentForPackage(
                            "com.cphealthcare.EHealthpay");
                    if (intent != null) {
                        startActivity(intent);
                    } else {
                        showEHealthpay();
                    }
                } else
                    CommonFunction.showAlertDialog(context, getString(R.string.app_name), "此功能尚未開放");

                return;
            case FuncTypeFansClub:     //粉絲專頁
                Intent fansClubIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/itcmg/"));
                startActivity(fansClubIntent);
                return;
            case FuncTypeFloorGuide:
                nextintent.setClass(this, ApplicationShare.getCommonList().getFloorGuideClass());
                break;
            case FuncTypeMap:
                nextintent.setClass(this, ApplicationShare.getCommonList().getMapClass());
                break;
            case FuncTypeOfficialWeb:
                // The home URL comes from the memo item's website map under "home" and opens in a
                // new task.
                Intent officialWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((String) (share.getMemoList.getMemoItem().getWebsite().get("home"))));
                officialWebIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(officialWebIntent);
                return;

            case FuncTypeSetup: // 設定頁面
                // Setup needs the department list; without it the tap ends with an alert and no
                // screen is started.
                if (share.getDept.isGetInternetData()) {
                    nextintent.setClass(this, Setup.class);
                } else {
                    CommonFunction.showAlertDialog(this, "系統設定", "尚未取得科別，可能是網路問題，請稍候再試。");
                    return;
                }

                break;
            case FuncTypeZoneSelect:
                zoneSelect();
                return;

            // Tags from 2001 up are not set by setupMenu; they are whatever tag the tapped view
            // carries. 2001 and 2002 move one page left or right.
            case 2001:
                int pageIndex = mainScroll.getCurScreen();
                // Pages are numbered 0 to 2, so the arrows stop at the first and last page: left
                // works only from page 1 or 2, right only from page 0 or 1.
                if (pageIndex > 0) {
                    mainScroll.snapToScreen(pageIndex - 1);
                }
                return;
            case 2002:
                pageIndex = mainScroll.getCurScreen();
                if (pageIndex < 2) {
                    mainScroll.snapToScreen(pageIndex + 1);
                }
                return;
            case 2003:
                share.cf.callThePhone(context, share.getMemoList.getMemoItem().getPhone(), "總機");
                return;
            case 2004:
                nextintent.setClass(this, BusMenu.class);
                break;
            case 2005:
                share.cf.callThePhone(context, share.getMemoList.getMemoItem().getHealthphone(), "健檢中心");
                return;
            case 2006:
                // Opening the member center is refused while a logged-in member's verification has
                // not yet come back.
                if(!MemberManager.getInstance().isMemberVerification() && MemberManager.getInstance().isLogin()) {
                    CommonFunction.showAlertDialog(this, "會員中心", "尚未取得會員資訊，請稍後再試。");
                    return;
                }

                share.setGotoNextPage(true);
                MemberManager.getInstance().start();

                return;
            case 2007:
                Intent scheduleVideoIntent = new
                        Intent(Intent.ACTION_VIEW, Uri.parse((String) (share.getMemoList.getMemoItem().getWebsite().get("scheduleVideo"))));
                scheduleVideoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(scheduleVideoIntent);
                return;
            case 2010: // 今日掛號
                nextintent.setClass(this, TodayBookList.class);
                break;

            default:        //其他
                nextintent.setClass(this, Info.class);
                break;
        }
        // Every case that breaks out of the switch ends here: the next page is flagged and the
        // screen is started with the function code as request code.
        share.setGotoNextPage(true);
        share.cf.nslog("Goto next page");
        startActivityForResult(nextintent, nowSelectFunction);
    }

    private void showRegisterDeptMenu() {

        // With more than three progress items a department menu is shown; with three or fewer the
        // progress screen opens for all departments; with no list yet nothing happens.
        if (share.getOPDProgress.getOpdProgressItemList() != null) {
            if (share.getOPDProgress.getOpdProgressItemList().size() > 3) {

                // Giving the progress fetcher this context again before showing the menu lets it
                // keep reporting to this screen while the menu is up.
                share.getOPDProgress.setContext(context);
                showDeptMenu(liveDeptMenu, share.getOPDProgress.getDivSystemInfoItems(share.getDept.getDivSystemInfoItems()), null);
            } else {
                gotoRegister(allDeptTag);
            }
        }
    }
    /**
     * 到看診進度頁面
     *
     * @param dept 選擇的科別
     */

    public void gotoRegister(String dept) {

        // Flags the move to the next page before starting the screen, as every other navigation
        // here does.
        share.setGotoNextPage(true);
        Intent intent = new Intent();
        intent.setClass(this, Register.class);
        intent.putExtra("Select Dept", dept);

        startActivityForResult(intent, 0);
    }

    //
    // 內部功能區
    //
    private void showEHealthpay() {

        // Asks whether to open the store page for the payment app; the other button just closes
        // the dialog.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("抱歉，目前您的手機上沒有安裝醫指付App，請先到Google Play上安裝。");
        ab.setNeutralButton("去安裝", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Intent i=new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cphealthcare.EHealthpay&hl=zh_TW"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        ab.setPositiveButton("不用了", null);
        ab.show();
    }

    private void zoneSelect() {

        Intent intent = new Intent();
        intent.setClass(this, ZoneSelect.class);
        intent.putExtra("is from main menu", true);
        // Zone selection runs without the next-page flag and closes this activity, so the home
        // screen is built afresh for the chosen zone.
        share.setGotoNextPage(false);
        startActivityForResult(intent, 0);
        finish();
    }

    public void showTimetable() {
        share.setGotoNextPage(true);
        Intent intent = new Intent();
        intent.setClass(this, OnLineClinicHourList.class);
        startActivityForResult(intent, 0);
    }

    public void showTeam(String deptName) {
        // A department with no entry in the team map gets a notice instead of an empty team
        // screen.
        if (share.getMemoList.getTeamItemListByDept().get(deptName) == null) {

            CommonFunction.showAlertDialog(context, "醫療團隊", "目前沒有該科別的醫療團隊資訊");
            return;
        }
        share.setGotoNextPage(true);
        Intent intent = new Intent();
        intent.setClass(this, Team.class);
        intent.putExtra("Select Dept", deptName);
        startActivityForResult(intent, 0);
    }

    //
    // delegate區
    //
    @Override
    public void getOPDProgressDidFinish(boolean success) {
        // The fetcher may report off the main thread, so the menu is rebuilt on the UI thread; a
        // failed fetch shows nothing.
        if (success) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    showRegisterDeptMenu();
                }
            });
        }

    }

    @Override
    public void getOPDScheduleDidFinish(boolean success, String error) {
        // Hides the cover raised when a sub-department was tapped, whatever the outcome.
        hideCover();
        if (success) {
            // A successful fetch with no schedule rows gets a notice instead of an empty timetable
            // screen.
            if (share.getOPDSchedule.getScheduleData().size() == 0) {
                CommonFunction.showAlertDialog(context, "線上掛號", "目前沒有該科別的門診資訊");
                return;
            }
            showTimetable();
        } else {

            CommonFunction.showAlertDialog(this, "線上掛號", "尚未取得門診表資訊，可能是網路問題，請稍候再試。");
        }
    }

    @Override
    public void getDeptDidFinish(boolean success) {

        if (success) {
            // The booking menu gets a fresh list built from DivSystemInfoItem.deepCopy of each
            // item, so its expand toggles change its own list.
            timeTableDivList = deepCopyDivList(share.getDept.getDivSystemInfoItems());
            // Resumes the function that was tapped while department data was missing; FuncTypeLive
            // waits for the progress callback instead.
            switch (nowSelectFunction) {
                case FuncTypeLive:
                    break;
                case FuncTypeTimeTable:
                    showDeptMenu(timetableDeptMenu, timeTableDivList, null);
                    break;
                case FuncTypeTeam:
                    showDeptMenu(teamDeptMenu, teamDivList, null);
                    break;
                case FuncTypeSetup:
                    share.cf.nslog("Goto next page");
                    Intent intent = new Intent();
                    intent.setClass(this, Setup.class);
                    share.setGotoNextPage(true);
                    startActivityForResult(intent, nowSelectFunction);
                    break;
            }
        } else {
            CommonFunction.showAlertDialog(context, getString(R.string.app_name), "尚未取得科別資料，可能是網路問題，請稍候再試。");
        }

        // The cover is hidden on both success and failure.
        hideCover();
    }

    private ArrayList<DivSystemInfoItem> deepCopyDivList(ArrayList<DivSystemInfoItem> divList) {
        ArrayList<DivSystemInfoItem> out = new ArrayList<DivSystemInfoItem>();

        // Returns a new list with one deepCopy result per item; an empty input gives an empty
        // list, and a null input throws.
        for (DivSystemInfoItem item : divList) {
            DivSystemInfoItem out0 = (DivSystemInfoItem) DivSystemInfoItem.deepCopy(item);

            out.add(out0);
        }

        return out;
    }

    private void hiddenDeptMenu(MainDeptMenu deptMenu, boolean isHidden) {
        // The overlay and the menu base share the menu's visibility, so tapping outside the menu
        // closes it.
        hiddenDeptMenuRL.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        deptMenuBase.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        ImageButton functionLeft = (ImageButton) findViewById(R.id.functionLeft);
        ImageButton functionRight = (ImageButton) findViewById(R.id.functionRight);

        // When hiding, the deptMenu argument is ignored and may be null; when showing, it must be
        // a real menu or setVisibility throws.
        if (isHidden) {
            liveDeptMenu.setVisibility(View.GONE);
            timetableDeptMenu.setVisibility(View.GONE);
            teamDeptMenu.setVisibility(View.GONE);

            mhbDeptMenu.setVisibility(View.GONE);

            functionLeft.setVisibility(View.VISIBLE);
            functionRight.setVisibility(View.VISIBLE);
        } else {
            deptMenu.setVisibility(View.VISIBLE);

            // The page arrows are hidden while a menu is open, so they cannot flip pages behind
            // it.
            functionLeft.setVisibility(View.INVISIBLE);
            functionRight.setVisibility(View.INVISIBLE);
        }
    }


    private void showDeptMenu(MainDeptMenu deptMenu, ArrayList<DivSystemInfoItem> divSystemInfoItems, MainDeptMenuShowItem openItem) {

        // Header image for the menu: mhbDeptMenu gets its own, all others share one.
        int imgRes = R.mipmap.home1700;

        if (deptMenu == mhbDeptMenu) imgRes = R.mipmap.home34;

        List<MainDeptMenuShowItem> showItemList = new ArrayList<MainDeptMenuShowItem>();

        // Stays -1 unless a group matching openItem is found, which picks the showData overload
        // without a start position.
        int defIndex = -1;
        for (DivSystemInfoItem divSystemInfoItem : divSystemInfoItems) {
            MainDeptMenuShowItem item = new MainDeptMenuShowItem();
            // 1: 科別大類
            item.setType(1);
            item.setDivItem(divSystemInfoItem);

            // The special all/my groups and every row of mhbDeptMenu share one icon; ordinary
            // groups get the other.
            if (divSystemInfoItem.getDivSystem().equals(allDeptTag) ||
                    divSystemInfoItem.getDivSystem().equals(myDeptTag) ||
                    deptMenu == mhbDeptMenu) {
                item.setShowImgRes(R.mipmap.home1902);
            } else {
                item.setShowImgRes(R.drawable.home1800);
            }

            showItemList.add(item);

            if (openItem != null) {
                if (openItem.getDivItem().getDivSystem().equals(item.getDivItem().getDivSystem())) {
                    // Records the group's position in the flat list, counting rows of expanded
                    // groups above it.
                    defIndex = showItemList.indexOf(item);
                }
            }

            // Sub-departments are added only under expanded groups: with groups A, B, C and B
            // expanded with two children, the list is A, B, b1, b2, C, and opening at B gives
            // index 1.
            if (!divSystemInfoItem.getExpand()) {
                continue;
            }
            for (DivListInfoItem divInfo : divSystemInfoItem.getDivListInfoItems()) {
                MainDeptMenuShowItem item2 = new MainDeptMenuShowItem();
                // 2: 子科別
                item2.setType(2);
                item2.setSubDivItem(divInfo);
                item2.setShowImgRes(R.drawable.home1900);

                showItemList.add(item2);
            }
        }
        hiddenDeptMenu(deptMenu, false);
        // The menu is made visible before its data is set, and the open position is passed only
        // when a matching group was found.
        if (defIndex != -1) {
            deptMenu.showData(imgRes, showItemList, defIndex, mainDeptMenuCallback);
        } else {
            deptMenu.showData(imgRes, showItemList, mainDeptMenuCallback);
        }

    }

    /**
     * Posted to the UI thread because the member callbacks may arrive on another thread.
     */
    private void updateMemberIcon() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int sourMemberIcon[] = {
                        R.drawable.join000000,R.drawable.join000100,R.drawable.join000200,
                        R.drawable.join000300,R.drawable.join000400,R.drawable.join000500,
                        R.drawable.join000600,R.drawable.join000700,R.drawable.join000800,
                        R.drawable.join000900,R.drawable.join001000
                };
                int unReadCount = MemberManager.getInstance().getPushNewsCount();
                // The 11 icons cover 0 to 10 unread messages; any higher count shows the last
                // icon.
                if (unReadCount >= 10) unReadCount = 10;
                functionMember.setBackgroundResource(sourMemberIcon[unReadCount]);
            }
        });

    }

    /**
     * 有今日掛號資料時顯示今日掛號按鈕
     */
    private final CheckInHelper.Callback checkInCallback = new CheckInHelper.Callback() {
        @Override
        public void onDataSync() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // An empty booking list hides the today-booking button; any entry shows it.
                    if (share.checkInHelper.getBookInfo().isEmpty()) {
                        todayBook.setVisibility(View.GONE);
                    } else {
                        todayBook.setVisibility(View.VISIBLE);
                    }
                    share.cf.nslog("Get Sync");
                }
            });
        }
    };

    private void startUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            // Launches the flexible update dialog; the user's answer comes back to
            // onActivityResult with FLEXIBLE_APP_UPDATE_REQ_CODE.
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    this,
                    FLEXIBLE_APP_UPDATE_REQ_CODE);
        } catch (IntentSender.SendIntentException e) {

            // A launch failure is only logged; NoThinkTime is left unchanged, so the check runs
            // again on the next creation.
            e.printStackTrace();
        }
    }

    private void popupSnackBarForCompleteUpdate() {

        // Shown when the download finishes; the decline button just closes the dialog and leaves
        // the update downloaded.
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setMessage("新版本App已經下載完成，請更新");
        ab.setNeutralButton("我要安裝", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (appUpdateManager != null) {
                    share.setGotoNextPage(true);
                    // The next-page flag is set before installing, the same flag the other
                    // navigations set before leaving this screen.
                    appUpdateManager.completeUpdate();
                }
            }
        });

        ab.setPositiveButton("不用了", null);
        ab.show();

    }

    private void removeInstallStateUpdateListener() {
        // The null check covers the listener being removed before onCreate created the manager.
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateUpdatedListener);
        }
    }

    //
    // delegate區
    //
    /**
     * 當醫院代碼更新後會發出notification
     *
     * @param id id
     */
    @Override
    public void onLocationUpdated(String id) {

        //更新目前的院區名稱
        TextView unit = (TextView)findViewById(R.id.unitLabel);
        // Called from onCreate with the current clinic ID and again by LocationHelper whenever it
        // notifies observers; the ID is shown as the unit label.
        unit.setText(id);
    }

    /**
     * 檢查是否有登入
     * <br>
     * 沒登入秀說明
     * <br>
     * 再檢查是否驗證過 沒驗證的話 需要
     *
     * @param type 需要由呼叫方決定
     *             <br>
     * @return 可否繼續
     */
    public boolean checkMember(int type) {

        // Returns true only for a logged-in, certified member. An uncertified member gets a dialog
        // with SMS options and false, and a logged-out user gets a login notice and false.
        MemberItem item = MemberManager.getInstance().getMemberItem();

        if (item.isLogin()) {

            if (!item.isCertification()) {
                AlertDialog.Builder ab = new AlertDialog.Builder(this);

                ab.setMessage("您尚未完成身份認證，需要您取得簡訊驗證碼後輸入驗證碼後方能完成驗證，請問您需要取得驗證碼還是輸入驗證碼？");
                DialogInterface.OnClickListener inputTokenListener = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        inputTokenAndCheckIt();
                    }

                };

                ab.setPositiveButton("送驗證簡訊給我", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        conformPhone();
                    }
                });
                ab.setNegativeButton("我已有簡訊驗證碼，請讓我輸入",
                        inputTokenListener);

                ab.setNeutralButton("我尚未在院內就診，我要離開本選項", null);

                ab.show();
                // Returns false at once; the chosen dialog button continues through conformPhone
                // or inputTokenAndCheckIt, which resumes the tapped function on success.
                return false;

            } else
                return true;
        }

        CommonFunction.showAlertDialog(context, "", "請先登入會員。");
        return false;
    }

    //
    // Data區
    //
    private void conformPhone() {
        // Asks the server to confirm the phone on record; on success the user checks the number
        // shown in the message before any SMS is sent.
        showCover("", "檢查電話");
        MemberManager.getInstance().
                memberConformPhone(new MemberManager.MemberCallback() {
                    @Override
                    public void DidFinish(final boolean isSuccessful, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideCover();
                                if (isSuccessful) {

                                    AlertDialog.Builder ab = new AlertDialog.Builder(context);
                                    ab.setMessage(message);

                                    ab.setPositiveButton("電話正確，請送驗證簡訊給我", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // Only after the user confirms the number is the code
                                            // sent by SMS.
                                            sendTokenBySMS();
                                        }
                                    });
                                    ab.setNegativeButton("電話不正確，我需要致電服務台修改電話", null);
                                    ab.show();

                                } else CommonFunction.showAlertDialog(context, "", message);
                            }
                        });
                    }
                });
    }
    private void sendTokenBySMS() {
        // After a successful send the code entry opens at once; a failure shows the server's
        // message.
        showCover("", "取得驗證碼");
        MemberManager.getInstance().
                sendTokenBySMS(new MemberManager.MemberCallback() {
                    @Override
                    public void DidFinish(final boolean isSuccessful, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideCover();
                                if (isSuccessful) inputTokenAndCheckIt();
                                else CommonFunction.showAlertDialog(context, "", message);
                            }
                        });

                    }
                });
    }

    private void inputTokenAndCheckIt() {
        // Takes a five-digit code and submits it; on success the pending action for
        // nowSelectFunction runs.
        InputHelper.getInstance().inputNumber(context, null, "請輸入驗證碼，共五位數字",
                5, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button self, String input) {
                        showCover("", "驗證中");
                        MemberManager.getInstance().chekSMSTokenToConform(input,
                                new MemberManager.MemberCallback() {
                                    @Override
                                    public void DidFinish(final boolean isSuccessful, final String message) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                hideCover();
                                                if (isSuccessful) {
                                                    // Only the exams function is resumed after
                                                    // verification; any other code only closes the
                                                    // cover.
                                                    switch (nowSelectFunction) {
                                                        case FuncTypeExams:
                                                            gotoHealthRecords_Exams();
                                                            break;
                                                    }
                                                } else
                                                    CommonFunction.showAlertDialog(context, "", message);

                                            }
                                        });
                                    }
                                });
                    }
                });
    }
    //
    // 檢驗報告
    //
    private void gotoHealthRecords_Exams() {
        // The cover stays up until the exams reply arrives on the UI thread.
        showCover("", "取得體檢資訊中");

        // The helper is created on first use and kept on share for reuse.
        if(share.examsHelper == null) {
            share.examsHelper = new ExamsHelper();
        }

        share.examsHelper.getExams(new ExamsHelper.Callback() {
            @Override
            public void onDataSync(boolean isSuccess, String errorMessage) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCover();

                        if (isSuccess) {
                            // A successful reply with no lab results shows a notice with the
                            // member's ID as returned by getEncryptIdNo instead of opening an
                            // empty report screen.
                            if (share.examsHelper.getLabExams().size() > 0) {

                                Intent intent = new Intent();
                                intent.setClass(context, ExamsReports.class);
                                // Unlike the other screens, the reports screen is started without
                                // a request code and without setting the next-page flag.
                                startActivity(intent);

                            } else {

                                MemberItem item = MemberManager.getInstance().getMemberItem();
                                CommonFunction.showAlertDialog(context, "",
                                        String.format("查無您(%s)的檢驗報告，請確認您是否有相關的檢驗資料",
                                                item.getEncryptIdNo()));
                            }
                        } else {
                            CommonFunction.showAlertDialog(context, "", errorMessage);
                        }
                    }
                });
            }
        });
    }
}
