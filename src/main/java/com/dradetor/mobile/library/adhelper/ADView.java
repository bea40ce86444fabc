/*
 * Shows the ads prepared by the adHelper in ApplicationShare one image at a time and rotates them
 * on a timer with a weighted random draw. Once the helper is ready, checkAD copies its item list,
 * draw table and times, shows the first ad and schedules timerTask. Each tick calls changeAD,
 * which picks a new position in percentArray on the UI thread and loads that image from adTemp.
 * stopTimer only raises isStop, and the timer cancels itself on its next tick.
 */
package com.dradetor.mobile.library.adhelper;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.adhelper.data.ADItem;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ADView extends FrameLayout implements CommonFunctionCallBack {

    static final String allADItem = "all ad item";
    static final int changeToNextAD = 9902;
    private Timer timer;
    /**
     * True when there is no live timer to cancel; checkAD reads it before making a new one.
     */
    private boolean isCancal;
    private boolean isStop;
    private Context context;
    private String callServerString;
    private String intentFilterString;
    private int count;
    private ArrayList<ADItem> allADItems;
    private int firstShowIndex;
    private int firstShowTime;
    private int normalShowTime;
    private ImageView adImage;
    private BitmapFactory.Options options;
    private ArrayList<Integer> percentArray;
    /**
     * A position in percentArray, not an ad index; percentArray.get(nowShowIndex) gives the ad
     * index.
     */
    private int nowShowIndex;
    private ApplicationShare share;

    public ADView(Context context, ApplicationShare share) {
        super(context);
        this.share = share;
        // Only this constructor registers with adHelper. Views built from XML take share from the
        // application.
        share.adHelper.setParentFunction(this);
        initView(context);
    }

    public ADView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Requires the application object to be an ApplicationShare.
        share = (ApplicationShare) context.getApplicationContext();
        initView(context);
    }

    public ADView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        share = (ApplicationShare) context.getApplicationContext();
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.adview, this);

        callServerString = "null";
        intentFilterString = "null";

        percentArray = new ArrayList<>();
        allADItems = new ArrayList<>();

        this.context = context;
        count = 0;
        isStop = true;
        isCancal = true;

        LinearLayout.LayoutParams surfaceViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        surfaceViewParams.gravity = Gravity.CENTER;

        adImage = new ImageView(context);
        // 0x000000 has zero alpha, so the background is transparent.
        adImage.setBackgroundColor(0x000000);
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        adImage.setLayoutParams(surfaceViewParams);

        adImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                doItByClick();
            }
        });

        addView(adImage);

        options = new BitmapFactory.Options();
        // Decodes ad images with full 32-bit color.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    protected void doItByClick() {
        // This checks nowShowIndex, a position in percentArray, against the size of percentArray.
        if (allADItems != null && nowShowIndex >= 0 && percentArray.size() > nowShowIndex) {
            ADItem adItem = allADItems.get(percentArray.get(nowShowIndex));
            // click type 0: open web page
            if (adItem.getClickType() == 0) {
                String url = "http://" + adItem.getToDo();

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(i);
            }
            // click type 1: place a phone call
            if (adItem.getClickType() == 1) {
                String url = "tel:" + adItem.getToDo();
                // ACTION_CALL dials at once and needs the CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse(url));
                context.startActivity(callIntent);
            }

        }
    }

    public void stopTimer() {
        this.isStop = true;
        nslog("Stop timer");
    }

    @Override
    public void callBackFunction(int state) {
        // Only 9902 triggers a change; ADHelper's ready codes fall through.
        if (state == changeToNextAD) {
            changeAD();
        }

    }
    @Override
    public void callBackFunction(int state, String string) {
    }


    /**
     * May be called from the timer thread, so the work is posted to the UI thread; context must be
     * an Activity.
     */
    public void changeAD() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The loop insists on a position different from the current one when percentArray
                // has more than one entry.
                int index = (int) ((Math.random() * percentArray.size())) % percentArray.size();
                while (percentArray.size() > 1 && index == nowShowIndex) {
                    index = (int) ((Math.random() * percentArray.size())) % percentArray.size();
                }
                nowShowIndex = index;
                nslog("Now index=" + percentArray.get(nowShowIndex));
                showImage(allADItems.get(percentArray.get(nowShowIndex)));
            }
        });
    }

    /**
     * Does nothing until the helper is ready, and only restarts rotation when the view is stopped,
     * so repeated calls while running only log.
     */
    public void checkAD() {
        if (share.adHelper.isReady()) {
            if (this.isStop) {
                this.isStop = false;
                firstShowIndex = share.adHelper.getFirstShowIndex();
                // These are the helper's own lists, not copies.
                percentArray = share.adHelper.getPercentArray();
                // The interval in milliseconds.
                normalShowTime = (share.adHelper.getNormalShowTime() * 1000);
                allADItems = share.adHelper.getAllADItems();
                if (firstShowIndex < allADItems.size()) {
                    if (firstShowIndex != -1) {
                        ADItem adFirstItem = allADItems.get(firstShowIndex);
                        firstShowTime = adFirstItem.getFirstShow() * 1000;
                        nslog(adFirstItem.getFileName());
                        showImage(adFirstItem);
                        // indexOf gives the first position holding this ad, or -1 if its
                        // showPercent is 0; doItByClick checks for -1.
                        nowShowIndex = percentArray.indexOf(firstShowIndex);
                    } else {
                        // With no first ad set, a random ad is shown and the first tick waits the
                        // normal interval.
                        firstShowTime = normalShowTime;
                        int index = (int) ((Math.random() * percentArray.size())) % percentArray.size();
                        showImage(allADItems.get(percentArray.get(index)));
                        nowShowIndex = index;
                    }
                    // A cancelled Timer cannot take new tasks, so any running one is cancelled and
                    // a new one is made.
                    if (!isCancal) {
                        timer.cancel();
                    }
                    timer = new Timer(true);
                    isCancal = false;
                    // The first tick comes after firstShowTime ms, then one every normalShowTime
                    // ms; Timer(true) runs on a daemon thread.
                    timer.schedule(new timerTask(), firstShowTime, normalShowTime);
                }
            } else {
                nslog("Get allADItem is null");
            }
        }
    }

    /**
     * Loads the cached file written by ADHelper.downloadFile. decodeFile returns null for a
     * missing or unreadable file, which clears the image.
     */
    public void showImage(ADItem adItem) {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        File directory = contextWrapper.getDir("adTemp", Context.MODE_PRIVATE);
        String localFilePath = directory.toString() + "/" + adItem.getFileName();

        try {
            Bitmap bitmap = BitmapFactory.decodeFile(localFilePath, options);
            adImage.setImageBitmap(bitmap);
        } catch (Exception e) {
            nslog(e.getMessage());
            nslog("out of memory");
        }

    }

    /**
     * Broadcasts msg under the extra key Intent.Flag, with callServerString as the action.
     */
    public void sendMessageToService(int msg) {
        Intent commIntent = new Intent(callServerString);
        commIntent.putExtra("Intent.Flag", msg);
        context.sendBroadcast(commIntent);
    }

    public void nslog(String str) {
        if (str != null)
            Log.d("ADView", str);
    }

    public void restartAD() {
        checkAD();
    }


    /**
     * Runs on the timer thread. After a stop it cancels the timer but still changes the ad this
     * one last time.
     */
    public class timerTask extends TimerTask {
        @Override
        public void run() {
            nslog("Time up");
            if (isStop) {
                timer.cancel();
                isCancal = true;
            }
            changeAD();
            count++;
        }
    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean isStop) {
        this.isStop = isStop;
    }
}
