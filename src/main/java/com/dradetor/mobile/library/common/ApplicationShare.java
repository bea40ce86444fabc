/*
 * An Application subclass that builds the shared helpers once in onCreate and exposes them to
 * every screen through public fields and two static getters. After a zone's home screen calls
 * systemSetup, a main-thread handler reruns progressRefresh every 30 seconds and CheckInHelper
 * polls. close stops both when the app goes to the background, and restart resumes them, but only
 * if systemSetup has run. isContinue and gotoNextPage are plain flags that screens set and read.
 */
package com.dradetor.mobile.library.common;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.hospital.tcmg.Bus.GetBusList;
import com.dradetor.mobile.library.SubFunction.CheckInHelper;
import com.dradetor.mobile.library.SubFunction.CommonList;
import com.dradetor.mobile.library.SubFunction.ExamsHelper;
import com.dradetor.mobile.library.SubFunction.FCMHelper;
import com.dradetor.mobile.library.SubFunction.GetCovid19CdcPtType;
import com.dradetor.mobile.library.SubFunction.GetDM;
import com.dradetor.mobile.library.SubFunction.GetDept;
import com.dradetor.mobile.library.SubFunction.GetMemoList;
import com.dradetor.mobile.library.SubFunction.GetOPDProgress;
import com.dradetor.mobile.library.SubFunction.GetOPDSchedule;
import com.dradetor.mobile.library.SubFunction.GetRestTable;
import com.dradetor.mobile.library.SubFunction.HealthCheckHelper;
import com.dradetor.mobile.library.SubFunction.RemindHelper;
import com.dradetor.mobile.library.SubFunction.SmokeHelper;
import com.dradetor.mobile.library.SubFunction.ThreeHypersHelper;
import com.dradetor.mobile.library.adhelper.ADHelper;
import com.dradetor.mobile.library.data.AppPreferenceItem;
import com.dradetor.mobile.library.data.SetupItem;

/**
 * The application: holds the loaders and helpers the screens share, starts the department,
 * progress and check-in loaders once a zone's home screen is up, and refreshes the live progress
 * while the app is in use.
 */
public class ApplicationShare extends Application {

    /** How often the live clinic progress is fetched again. */
    private static final long PROGRESS_REFRESH_MILLIS = 30 * 1000;

    /**
     * Static so code without a Context can reach it; set in onCreate and null before then.
     */
    private static Context appContext;
    /**
     * Static and created in onCreate, so getCommonList returns null before the application starts.
     */
    private static CommonList commonList;

    public CommonFunction cf;
    public SetupItem setupItem;
    public AppPreferenceItem appPreferenceItem;
    public GetMemoList getMemoList;
    public GetDept getDept;
    public GetOPDProgress getOPDProgress;
    public GetOPDSchedule getOPDSchedule;
    public GetCovid19CdcPtType getCovid19CdcPtType;
    public CheckInHelper checkInHelper;
    public ExamsHelper examsHelper;
    public RemindHelper remindHelper;
    public FCMHelper fcmHelper;
    public SmokeHelper smokeHelper;
    public HealthCheckHelper healthCheckHelper;
    public GetRestTable getRestTable;
    public GetBusList getBusList;
    public GetDM getDm;
    public ThreeHypersHelper threeHypersHelper;
    public ADHelper adHelper;

    private boolean gotoNextPage = false;
    private boolean isContinue = true;
    private boolean showMHBWarning = false;
    /**
     * Becomes true at the first systemSetup and is never reset, so restart resumes work only once
     * a zone has been set up.
     */
    private boolean isSetup = false;
    /**
     * Bound to the main looper, so progressRefresh always runs on the UI thread, whichever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable progressRefresh = new Runnable() {
        @Override
        public void run() {
            // Skips the fetch while no memo is loaded but still reschedules, so the cycle
            // continues until its callbacks are removed.
            if (getMemoList != null && getMemoList.getMemoItem() != null) {
                getOPDProgress.startToGetData(getOPDProgress.getContext(), getMemoList.getMemoItem());
            }
            // Each run posts the next one, e.g. at 0s, 30s and 60s, until removeCallbacks ends the
            // chain.
            handler.postDelayed(this, PROGRESS_REFRESH_MILLIS);
        }
    };

    public static CommonList getCommonList() {
        return commonList;
    }

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so everything built after it can already use getAppContext.
        appContext = getApplicationContext();
        commonList = new CommonList();
        cf = new CommonFunction(getClass().getSimpleName(), this);
        appPreferenceItem = new AppPreferenceItem().load();
        setupItem = new SetupItem().load();
        // FCMHelper must exist before RemindHelper, which takes its device token.
        fcmHelper = new FCMHelper(this);
        // The reminders are kept where FCMHelper keeps the push token.
        remindHelper = new RemindHelper(fcmHelper.getDeviceToken(), this, "RemindPlst");
        // Created here but not started; systemSetup starts them for the zone.
        getDept = new GetDept();
        getOPDProgress = new GetOPDProgress();
        getCovid19CdcPtType = new GetCovid19CdcPtType();
        // The screens add their own observers; this first one has nothing to update.
        checkInHelper = new CheckInHelper(new CheckInHelper.Callback() {
            @Override
            public void onDataSync() {
            }
        });
    }

    /**
     * Called by the home screen once the zone's memo is loaded: loads the zone's departments (with
     * the home screen as callback), COVID-19 identity types and live progress, starts refreshing
     * the progress and polling the member's bookings of today. The progress callback is set by the
     * screen that shows the progress (the home screen's live menu, Register).
     */
    public void systemSetup(Context context) {
        // Lets restart know that there is periodic work to resume.
        isSetup = true;
        // The loaders that keep one zone's data for the screens to reuse start anew for this zone.
        getRestTable = null;
        getOPDSchedule = null;
        getDept.startToGetData(context);
        getCovid19CdcPtType.startToGetData(null);
        // Removing before posting keeps a single refresh chain; without it, a second systemSetup
        // would start a parallel chain and double the fetch rate.
        handler.removeCallbacks(progressRefresh);
        handler.post(progressRefresh);
        checkInHelper.start();
    }

    public boolean isLoginLock() {
        // The constant comes first, so a null lock value reads as not locked; getMemoList and its
        // memo item must already be loaded.
        return "1".equals(getMemoList.getMemoItem().getMemberLoginLock());
    }

    public boolean isShowMHBWarning() {
        return showMHBWarning;
    }

    public boolean isGotoNextPage() {
        return gotoNextPage;
    }

    public void setGotoNextPage(boolean gotoNextPage) {
        this.gotoNextPage = gotoNextPage;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }

    public void changeParent(String tagName, Context context) {
        cf.changeParentFunction(tagName, context);
    }

    /** Back in the app after leaving it: the progress refresh and booking polling run again. */
    public void restart() {
        isContinue = true;
        if (isSetup) {
            // As in systemSetup, this removal keeps a single refresh chain running.
            handler.removeCallbacks(progressRefresh);
            handler.post(progressRefresh);
            checkInHelper.start();
        }
    }

    /** The app went to the background: its periodic work stops until restart(). */
    public void close() {
        isContinue = false;
        removeHandle();
        checkInHelper.stop();
    }

    public void removeHandle() {
        // Removes only pending progress runs; CheckInHelper keeps polling unless stop is called,
        // as close does.
        handler.removeCallbacks(progressRefresh);
    }
}
