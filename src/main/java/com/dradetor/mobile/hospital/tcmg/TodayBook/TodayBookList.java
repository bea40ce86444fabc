/*
 * Shows the member's bookings for today as a list, and lets the member check in at clinics near
 * their current location. onCreate registers a CheckInHelper callback and asks the helper to sync.
 * Each sync result, and each successful check-in, runs reloadData. reloadData turns the helper's
 * booking list into a flat list of row descriptors, and the inner adapter's getView maps each
 * descriptor back to its booking by index to inflate the matching row layout. Doctor pictures come
 * from a file cache under the app files directory, and a background thread downloads a picture
 * when its file is absent.
 */
package com.dradetor.mobile.hospital.tcmg.TodayBook;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.external.module.member.MemberItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.Register.Register;
import com.dradetor.mobile.hospital.tcmg.TodayBook.TodayBook_Show_Item.TodayBookCellType;
import com.dradetor.mobile.library.Location.LocationHelper;
import com.dradetor.mobile.library.SubFunction.CheckInHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.CommandPool;
import com.dradetor.mobile.library.data.TeamItem;
import com.dradetor.mobile.library.data.checkIn.PatientData;
import com.dradetor.mobile.library.data.checkIn.StatusItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import com.dradetor.mobile.library.network.ServerSetting;

public class TodayBookList extends CommonFunctionCallBackActivity {

    /**
     * The list that shows every row; the adapter is attached once in onCreate and refilled by
     * reloadData.
     */
    private ListView base;
    private MyCustomAdapter myCustomAdapter;
    /**
     * Row descriptors in display order. getView reads rows from here by position, so it must hold
     * the same items, in the same order, as the adapter.
     */
    private ArrayList<TodayBook_Show_Item> showList;
    private Register.MyCustomAdapter baseAdapter;
    /**
     * Booking list taken from the helper once in onCreate; checkIn iterates this reference, while
     * reloadData and getView call getBookInfo() again.
     */
    private ArrayList<PatientData> bookInfo;

    /**
     * Intrinsic size of the lived00 placeholder image, applied to every doctor picture so
     * downloaded and placeholder images take the same space.
     */
    private int height, width;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registerlist);
        ApplicationShare.getCommonList().setupTheme(this);

        // The callback is set before the sync request so that a sync completing during the request
        // still reaches this screen.
        share.checkInHelper.setCallback(checkInCallback);
        share.checkInHelper.checkMemberBookInfo();

        base = (ListView) findViewById(R.id.base);

        bookInfo = share.checkInHelper.getBookInfo();

        showList = new ArrayList<TodayBook_Show_Item>();

        myCustomAdapter = new MyCustomAdapter(this, R.layout.registerlistitem, showList);

        base.setAdapter(myCustomAdapter);

        BitmapDrawable bd = (BitmapDrawable) this.context.getResources().getDrawable(R.mipmap.lived00);
        height = bd.getIntrinsicHeight();
        width = bd.getIntrinsicWidth();

        // Builds rows right away from whatever booking data the helper already holds; the callback
        // rebuilds them when the sync finishes.
        reloadData();
    }


    /**
     * Sync notifications can arrive off the main thread, so the cover removal and rebuild are
     * posted to the UI thread, where views and the adapter may be touched.
     */
    private final CheckInHelper.Callback checkInCallback = new CheckInHelper.Callback() {
        @Override
        public void onDataSync() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideCover();
                    reloadData();
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so the helper stops calling back into an activity that is being destroyed.
        share.checkInHelper.removeCallBack(checkInCallback);
    }

    /**
     * Each booking that has status entries gives one BOOK header, ceil(n/8) STATUS rows and a
     * STATUSMEMO row; a booking with no status entries gives a single DATA row. One MEMO row
     * follows all bookings, then a CHECKIN row only if some booking with statuses has bookStatus 0
     * and the clinic ID is not "no". Every booking row stores its index in the helper's list.
     */
    private void reloadData(){
        ArrayList<TodayBook_Show_Item> new_list = new ArrayList<TodayBook_Show_Item>();

        boolean needCheckIn = false;

        /*
         開始加入本日報到內容
         */
        int index = 0;

        for (PatientData patientData : share.checkInHelper.getBookInfo()) {
            // Copies the matching doctor's pictureID onto the booking; getView later uses it to
            // build the cached picture path and the download name.
            TeamItem teamItem = share.getMemoList.getTeamItemByDoctorName().get(patientData.getDoctorName());
            if (teamItem != null) {// 如果有匹配到醫生資訊
                patientData.setPictureID(teamItem.getPictureID()); //設定它為 patientdata 的 pictureID
            }


            if (patientData.getStatusList().size() > 0) {
                new_list.add(new TodayBook_Show_Item(TodayBookCellType.BOOK, index));

                int itemCount = patientData.getStatusList().size();
                // 每列 8 格狀態
                int totalItem = (itemCount + 7) / 8;
                for (int i = 0; i < totalItem; i++) {
                    new_list.add(new TodayBook_Show_Item(TodayBookCellType.STATUS, index, i));
                }
                new_list.add(new TodayBook_Show_Item(TodayBookCellType.STATUSMEMO, index));

                if (patientData.getBookStatus() == 0) {
                    needCheckIn = true;
                }

            }else{
                new_list.add(new TodayBook_Show_Item(TodayBookCellType.DATA, index));
            }

            index++;
        }

        new_list.add(new TodayBook_Show_Item(TodayBookCellType.MEMO));


        if (needCheckIn && !LocationHelper.Share().getClinicID().equals("no")) {
            new_list.add(new TodayBook_Show_Item(TodayBookCellType.CHECKIN));
        }

        // showList is replaced before the adapter is refilled, so getView reading showList by
        // position sees the same items the adapter now reports.
        showList = new_list;

        myCustomAdapter.clear();
        myCustomAdapter.addAll(showList);
        myCustomAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts eligible bookings (bookStatus 0 or 2) into those at the current clinic and those
     * elsewhere; a clinic ID of "FM" treats every booking as at the current clinic. Only bookings
     * at the current clinic go into the JSON payload. The confirmation dialog opens only when at
     * least one booking is at the current clinic. Otherwise an alert says that nothing qualifies
     * or that the eligible clinics are at another location.
     */
    public void checkIn(View v) {
        Log.d(getClass().getSimpleName(), "checkIn: here");
        StringBuilder attendable = new StringBuilder(), other = new StringBuilder();

        JsonArray tmpArray = new JsonArray();

        for (PatientData patientData : bookInfo) {
            // Bookings whose status is anything other than 0 or 2 are skipped entirely and appear
            // in neither message.
            if (!(patientData.getBookStatus() == 0 || patientData.getBookStatus() == 2))
                continue;

            if (patientData.getUnitID().equals(LocationHelper.Share().getClinicID()) || LocationHelper.Share().getClinicID().equals("FM")) {
                attendable.append(patientData.toCheckInString()).append(" ");
                tmpArray.add(patientData.toJsonObject());
            } else {
                other.append(patientData.toCheckInString()).append(" ");
            }
        }

        boolean check = false;

        String message = "";
        if (attendable.length() == 0 && other.length() == 0) {
            CommonFunction.showAlertDialog(this.context, "本日門診", "沒有可以自助報到的項目");
        } else if (attendable.length() != 0 && other.length() == 0) {
            message = "您可以報到的診間為" + attendable + "是否確認要自助報到?";
            check = true;
        } else if (attendable.length() == 0 && other.length() != 0) {
            CommonFunction.showAlertDialog(this.context, "本日門診", "目前可以報到的診間為 " + other + "，但是您不再該院區範圍內，請確認您的GPS是否有開啟或是是否在該院區內");
        } else {
            message = "您可以報到的診間為 " + attendable + "是否確認要自助報到? \n 下列診間為其他院區的診間，目前無法自助報到。" + other;
            check = true;
        }

        if (check) {
            askCheckIN(message, tmpArray);
        }
    }

     /**
      * The neutral button sends {"patientNo": <member's number>, "checkIn": back} through the
      * helper. The positive button has no listener, so it only closes the dialog. A successful
      * result rebuilds the rows, and a failure shows the server's message; both run on the UI
      * thread because the callback may come from another thread.
      */
     public void askCheckIN(String msg, JsonArray back) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);
        builder.setNeutralButton("我要自助報到", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MemberItem member = MemberManager.getInstance().getMemberItem();
                JsonObject sendBack = new JsonObject();
                sendBack.addProperty("patientNo", member.getPatientNo());
                sendBack.add("checkIn", back);

                share.checkInHelper.checkIn(sendBack, new CheckInHelper.CheckInCallback() {
                    @Override
                    public void onCheckIn(final boolean isSuccess, final String message) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isSuccess) {
                                    reloadData();
                                } else {
                                    CommonFunction.showAlertDialog(context, "報到錯誤", message);
                                }
                            }
                        });
                    }
                });
            }
        });
        builder.setPositiveButton("不要，我不要報到", null);
        builder.show();
    }

    /**
     * Runs on a worker thread, because getView calls it from a new Thread. Fetches the image from
     * the URL mapped by ServerSetting.apply, decodes it, and saves it as a JPEG at quality 90
     * under filesDir/doctor/<doctorID>. It then posts the bitmap to the ImageView on the UI
     * thread. After the file exists, later getView calls load it from disk.
     */
    public void downloadFile(String fileUrl, ImageView av, FrameLayout introcover, String doctorID) {
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(ServerSetting.apply(fileUrl));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // The whole response body is read into memory so it can be decoded in one call and
            // then re-encoded to the cache file.
            byte[] imageData =getBytes(is);
            final Bitmap bmImg = BitmapFactory.decodeByteArray(imageData , 0, imageData.length);

            try {
                String picturepath = context.getFilesDir() + "/doctor/" + doctorID;
                File file = new File(picturepath);
                FileOutputStream out = new FileOutputStream(file);
                bmImg.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        av.setImageBitmap(bmImg);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, and returns every byte read; an
     * empty stream gives an empty array.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Decodes a cached picture with purgeable options; a null path returns null without decoding.
     */
    public Bitmap decodeFile(String strFile){
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inPurgeable = true;
        try {
            // inNativeAlloc is set through reflection only where the field exists; every
            // reflection failure is ignored, so decoding then proceeds with the remaining options.
            Field inNativeAllocField = BitmapFactory.Options.class.getField("inNativeAlloc");
            inNativeAllocField.setBoolean(options, true);
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }
        Bitmap bitmap = null;
        if (strFile!= null) {
            bitmap = BitmapFactory.decodeFile(strFile, options);
        }
        return bitmap;
    }

    public class MyCustomAdapter extends ArrayAdapter<TodayBook_Show_Item> {
        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<TodayBook_Show_Item> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Inflates a fresh row for every call, choosing the layout from the descriptor's type and
         * filling it from the booking at the descriptor's groupIndex.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            TodayBook_Show_Item item = showList.get(position);
            ArrayList<PatientData> bookList = share.checkInHelper.getBookInfo();
            // 備註與報到列沒有對應的掛號資料
            final PatientData groupItem = item.getGroupIndex() < bookList.size() ? bookList.get(item.getGroupIndex()) : null;

            switch (item.getType()) {
                case BOOK: {
                    View rowView = inflater.inflate(R.layout.register_item, parent, false);
                    final ImageView picture = ((ImageView) rowView.findViewById(R.id.picture));
                    ((TextView) rowView.findViewById(R.id.hospitalName)).setText(
                            String.format("%s / %s", groupItem.getUnitName(), groupItem.getDeptName()));
                    ((TextView) rowView.findViewById(R.id.infoTextView)).setText(
                            String.format("就診號 %s / %s", groupItem.getRegNumber(), groupItem.getStatus()));
                    ((TextView) rowView.findViewById(R.id.roomNO)).setText(
                            String.format("%s診", groupItem.getRoomID()));
                    ((TextView) rowView.findViewById(R.id.doctorName)).setText(groupItem.getDoctorName());
                    ((TextView) rowView.findViewById(R.id.registerNo)).setText(groupItem.getCalledNumber());


                    // A picture is shown only for doctors found in the team list; without a match
                    // the view keeps its layout default.
                    TeamItem teamItem = share.getMemoList.getTeamItemByDoctorName().get(groupItem.getDoctorName());
                    if (teamItem != null) {// 如果有匹配到醫生資訊
                        picture.getLayoutParams().height = height;
                        picture.getLayoutParams().width = width;
                        String picturepath = context.getFilesDir() + "/doctor/" + groupItem.getPictureID() + ".jpg";
                        File f = new File(picturepath);
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // If the cached file is missing, the placeholder is shown and a download
                        // starts. The download saves the file under pictureID + ".jpg", which is
                        // the same path checked here, so the next bind finds it.
                        if (!f.exists()) {
                            picture.setImageResource(R.mipmap.lived00);
                            (new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.d("sam", "DOWNLOAD FILE");
                                    downloadFile("https://hospitalregister.blob.core.windows.net/team/tcmg/doctor/" + groupItem.getPictureID() + ".jpg", picture, null, groupItem.getPictureID() + ".jpg");
                                }
                            })).start();

                        } else {
                            picture.setImageBitmap(decodeFile(picturepath));
                        }
                    }
                    return rowView;
                }
                case STATUS: {
                    View rowView = inflater.inflate(R.layout.register_info_item, parent, false);

                    // Shows statuses from..to-1 in the eight tagged cells "1001".."1008". For
                    // itemIndex 1 with 10 statuses, from is 8: i=8 and i=9 fill tags 1001 and
                    // 1002, and the cells for i=10..15 are hidden.
                    int from = item.getItemIndex() * 8;
                    int to = from + 8;
                    for (int i = from; i < to; i++) {
                        int tag = 1000 + (i + 1) - from;
                        TextView status = (TextView) rowView.findViewWithTag(String.valueOf(tag));
                        if (i < groupItem.getStatusList().size()) {
                            StatusItem si = groupItem.getStatusList().get(i);
                            status.setText(String.valueOf(si.getSeqNo()));
                            if (String.valueOf(si.getSeqNo()).equals(groupItem.getCalledNumber())) {
                                status.setBackgroundResource(R.mipmap.livedetail10);
                            }
                            // The switch sets the cell's background from the numeric status; any
                            // value other than 1 to 5 falls to the default image.
                            switch (si.getNumericStatus()) {
                                case 1: {
                                    status.setBackgroundResource(R.mipmap.livedetail11);
                                    break;
                                }
                                case 2: {
                                    status.setBackgroundResource(R.mipmap.livedetail12);
                                    break;
                                }
                                case 3: {
                                    status.setBackgroundResource(R.mipmap.livedetail13);
                                    break;
                                }
                                case 4: {
                                    status.setBackgroundResource(R.mipmap.livedetail14);
                                    break;
                                }
                                case 5: {
                                    status.setBackgroundResource(R.mipmap.livedetail15);
                                    break;
                                }
                                default: {
                                    status.setBackgroundResource(R.mipmap.livedetail16);
                                    break;
                                }
                            }
                        } else {
                            // INVISIBLE rather than GONE, so a partly filled last row keeps its
                            // cells at the same width as full rows.
                            status.setVisibility(View.INVISIBLE);
                        }
                    }
                    return rowView;
                }
                case STATUSMEMO: {
                    View rowView = inflater.inflate(R.layout.register_statusmemo_item, parent, false);
                    return rowView;
                }
                case DATA: {
                    View rowView = inflater.inflate(R.layout.register_data_item, parent, false);

                    ((TextView) rowView.findViewById(R.id.hotspitalName)).setText(
                            String.format("%s / %s", groupItem.getUnitName(), groupItem.getDeptName()));
                    ((TextView) rowView.findViewById(R.id.doctorName)).setText(groupItem.getDoctorName());

                    ((TextView) rowView.findViewById(R.id.timeString)).setText(
                            CommandPool.timeList[Integer.parseInt(groupItem.getOpdTimeID()) - 1]);

                    ((TextView) rowView.findViewById(R.id.roomName)).setText(
                            groupItem.getRoomID() + "診");

                    ((TextView) rowView.findViewById(R.id.registerNo)).setText(groupItem.getRegNumber());
                    return rowView;
                }
                case CHECKIN: {
                    View rowView = inflater.inflate(R.layout.register_checkin_item, parent, false);
                    return rowView;
                }
                // The MEMO row and any other type share one layout showing the registration note
                // from the memo list.
                case MEMO:
                default: {
                    View rowView = inflater.inflate(R.layout.register_text_memo_item, parent, false);
                    ((TextView) rowView.findViewById(R.id.memo)).setText(share.getMemoList.getMemoItem().getRegisterOn());
                    return rowView;
                }
            }
        }
    }
}
