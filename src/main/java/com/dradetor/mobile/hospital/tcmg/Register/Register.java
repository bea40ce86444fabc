/*
 * Shows live clinic progress for one department choice as a list of cells, and rebuilds it when
 * the shared progress loader reports success. The department key comes from the intent.
 * showRegister turns the loader's per-department lists into allDocList, fills in each doctor's
 * picture id and title, and flattens the result into registerShowItems, where each cell carries a
 * type and an index into allDocList. MyCustomAdapter draws each cell by type: a doctor card, a
 * status legend, a row of up to eight numbered patient slots, or a closing memo. Doctor photos are
 * read from the files directory, or downloaded by downloadFile on a background thread and saved
 * there.
 */
package com.dradetor.mobile.hospital.tcmg.Register;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.Toast;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.TodayBook.TodayBook_Show_Item;
import com.dradetor.mobile.library.SubFunction.GetOPDProgress;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.FMViewSizeHelper;
import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.OPDProgressItem;
import com.dradetor.mobile.library.data.TeamItem;
import com.dradetor.mobile.library.data.checkIn.StaturItem2;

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

public class Register extends CommonFunctionCallBackActivity implements GetOPDProgress.Callback {
    /**
     * Intent extra key; its value is either GetOPDProgress.myDeptTag or a key of the loader's
     * per-department map. showRegister calls equals on it, so the extra must be present.
     */
    public static final String SelectDept = "Select Dept";

    private ListView base;
    private String targetDeptNo;
    private MyCustomAdapter baseAdapter;
    /**
     * registerShowItems and allDocList are read together by the adapter: each cell's group index
     * points into allDocList, so both are replaced in the same UI-thread run of showRegister.
     */
    private ArrayList<TodayBook_Show_Item> registerShowItems = new ArrayList<TodayBook_Show_Item>();
    private ArrayList<OPDProgressItem> allDocList = new ArrayList<OPDProgressItem>();

    /**
     * Picture size for doctor cards: width is lived00's intrinsic width, and height is the sum of
     * three image heights plus 5dp, both set in onCreate.
     */
    private int width;
    private int titleWidth;
    private int height;
    private Drawable placeholderDrawable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registerlist);

        ApplicationShare.getCommonList().setupTheme(this);

        // The shared loader gets this activity's context before any list is built from it.
        share.getOPDProgress.setContext(context);

        targetDeptNo = getIntent().getStringExtra(SelectDept);

        base = (ListView) findViewById(R.id.base);

        BitmapDrawable bitmapDrawable = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.lived00);
        width = bitmapDrawable.getIntrinsicWidth();

        BitmapDrawable bitmapDrawableTitle = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.live02);
        titleWidth = bitmapDrawableTitle.getIntrinsicWidth();


        BitmapDrawable bitmapDrawableInfo1 = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.livetitle);
        BitmapDrawable bitmapDrawableInfo2 = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.live03);
        BitmapDrawable bitmapDrawableInfo3 = (BitmapDrawable) context.getResources().getDrawable(R.mipmap.live05);
        // Example: image heights of 40, 200 and 60 px, with 5dp converting to 10 px, give a card
        // picture height of 310 px.
        height = bitmapDrawableInfo1.getIntrinsicHeight() + bitmapDrawableInfo2.getIntrinsicHeight() + bitmapDrawableInfo3.getIntrinsicHeight() + (int) FMViewSizeHelper.convertDpToPixel(5.0f, context);
        // 處理尺吋
        int w = bitmapDrawable.getBitmap().getWidth();
        int h = bitmapDrawableInfo1.getBitmap().getHeight() + bitmapDrawableInfo2.getBitmap().getHeight() + bitmapDrawableInfo3.getBitmap().getHeight() + (int) FMViewSizeHelper.convertDpToPixel(5.0f, context);
        // The placeholder is lived00 stretched to its own width and to the same summed height,
        // measured here from the bitmaps' pixel sizes.
        Bitmap resized = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(),w,h,true);
        placeholderDrawable = new BitmapDrawable(context.getResources(), resized);

        // The first build uses whatever the loader already holds; getOPDProgressDidFinish rebuilds
        // the list after each successful load.
        showRegister();
    }
    @Override
    public void getOPDProgressDidFinish(boolean success) {
        // A failed load leaves the current list on screen.
        if(success)
        {
            showRegister();
        }

    }
    @Override
    public void returnToMenu(View view){
        backToMenu();
    }

    @Override
    public void backToMenu() {
        // The shared go-to-next-page flag is set and the caller receives result code 1001 before
        // this screen closes.
        share.setGotoNextPage(true);
        setResult(1001);
        finish();
    }
    /**
     * 顯示掛號狀態, 入口點
     */
    private void showRegister(){
        // allDocList starts as an empty list, and the map lookups below fall back to an empty
        // list when a key is missing.
        if (allDocList == null) {
            return;
        }
        // The rebuild runs on the UI thread so the lists and the adapter change together with the
        // ListView that reads them; runOnUiThread runs it at once when already on that thread.
        runOnUiThread (new Runnable()
        {
            @Override
            public void run()
            {
                // 使用者若選擇 [我的科別]時顯示我的科別, 獨立出來並且顯示
                if (targetDeptNo.equals(GetOPDProgress.myDeptTag)) {
                    // For the my-department choice, the all-department list is filtered to entries
                    // whose Cbranch_ID matches a DivNo in the user's department list for the
                    // current hospital.
                    ArrayList<OPDProgressItem> tmpOPDProgressItemList = share.getOPDProgress.getOpdProgressItemListByDeptNo().get(GetOPDProgress.allDeptTag);
                    ArrayList<OPDProgressItem> rtnList = new ArrayList<>();
                    String hospitalID = ApplicationShare.getCommonList().getHospitalID();
                    ArrayList<DivListInfoItem> myDept = share.setupItem.getDeptItemsByHospitalID().get(hospitalID);
                    //   掃描所有選到的科別項目,  若有  myDept 中的項目就加入
                    if (tmpOPDProgressItemList!= null && myDept!= null) {
                        for (OPDProgressItem o:tmpOPDProgressItemList) {
                            for (DivListInfoItem i : myDept) {
                                if (o.getCbranch_ID().equals(i.getDivNo())) {
                                    rtnList.add(o);
                                    // The break adds each entry at most once even if several
                                    // department items match. Example: entries with branch 10 and
                                    // 20 checked against departments 10 and 30 keep only the
                                    // first.
                                    break;
                                }
                            }
                        }
                    }
                    //   如果所選科別有任一個有看診資料,就只顯示我的科別.  否則就把所有科別都打開.
                    if (rtnList.size() == 0) {
                        // The toast appears only on the first build, when no adapter exists yet,
                        // so later refreshes stay quiet.
                        if (baseAdapter == null) {
                            Toast toast = Toast.makeText(context, "目前沒有您所設定的科別，因此顯示所有目前正在看診中的診間看診資訊。", Toast.LENGTH_LONG);
                            toast.show();
                        }
                        allDocList = share.getOPDProgress.getOpdProgressItemListByDeptNo().get(GetOPDProgress.allDeptTag);
                    }
                    else {
                        allDocList = rtnList;
                    }
                }
                else {
                    // A missing department key gives null, which is replaced by an empty list below.
                    allDocList = share.getOPDProgress.getOpdProgressItemListByDeptNo().get(targetDeptNo);
                }
                if (allDocList == null) {
                    allDocList = new ArrayList<OPDProgressItem>();
                }

                ArrayList<TodayBook_Show_Item> items = new ArrayList<TodayBook_Show_Item>();
                //  目前看哪一個醫生(index)
                int docIndex = 0;
                // Example: two doctors, the first with two detail rows and the second with none,
                // give BOOK(0), STATUSMEMO(0), STATUS(0,0), STATUS(0,1), BOOK(1), then the final
                // MEMO cell.
                for (OPDProgressItem docItem:allDocList) {
                    //  找到醫師資料才使用, 否則以 '主治醫師' 代之
                    TeamItem titem = share.getMemoList.getTeamItemByDoctorName().get(docItem.getuName());
                    // The shared progress item is changed in place. The doctor's team record,
                    // found by name, supplies picture id and title; a missing record gives picture
                    // id 999, which the BOOK cell treats as having no photo.
                    if (titem != null) {
                        docItem.setPictureID(titem.getPictureID());
                        docItem.setTitle(titem.getTitle());
                    }
                    else {
                        docItem.setPictureID("999");
                        docItem.setTitle("主治醫師");
                    }
                    // 增加一個 book view
                    items.add(new TodayBook_Show_Item(TodayBook_Show_Item.TodayBookCellType.BOOK, docIndex));
                    // getDetailList must not be null; the legend cell is added only when at least
                    // one status row follows.
                    if (!docItem.getDetailList().isEmpty()) {
                        //  在傳回來的資料中有看診情形(ex. 門診,病房,手術等), 這時就要增加一個狀態看板cell
                        items.add(new TodayBook_Show_Item(TodayBook_Show_Item.TodayBookCellType.STATUSMEMO, docIndex));
                    }
                    for (int i=0; i<docItem.getDetailList().size(); i++) {
                        items.add(new TodayBook_Show_Item(TodayBook_Show_Item.TodayBookCellType.STATUS, docIndex, i));
                    }
                    docIndex ++;
                }
                // 再加上一個 memo cell
                items.add(new TodayBook_Show_Item(TodayBook_Show_Item.TodayBookCellType.MEMO));

                // Because the MEMO cell is always appended, even an empty doctor list yields one
                // cell.
                registerShowItems = items;

                // getCount follows the adapter's own contents while getView indexes
                // registerShowItems, so on refresh the adapter is cleared and refilled with
                // exactly the same cells in the same order.
                if (baseAdapter == null) {
                    baseAdapter = new MyCustomAdapter(context, R.layout.registerlistitem, registerShowItems);
                    base.setAdapter(baseAdapter);
                }
                else {
                    baseAdapter.clear();
                    baseAdapter.addAll(registerShowItems);
                    baseAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    /**
     * server 端給的字串是圖片url在server的位址,
     * 要連網下載
     * @param urlOfFile 檔案連上server的url
     * @param backImageView 圖片要在這呈現
     * @param saveFileName 存在裝置 doctor 目錄中的檔名
     */
    public void downloadFile(final String urlOfFile, final ImageView backImageView, final FrameLayout backFrameLayout, final String  saveFileName) {
        // 1、開啟一個URL連線
        URL url = null;
        final Bitmap bmImg;
        try {
            // The connection uses the address returned by ServerSetting.apply, not urlOfFile
            // directly.
            url = new URL(ServerSetting.apply(urlOfFile));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // 2、建立連線輸入流，將資料載入到byte陣列中
        HttpURLConnection conn = null;
        try {
            // This method does network I/O synchronously, so the adapter calls it from a
            // background thread; an IOException is printed and the image view keeps the
            // placeholder set by the adapter.
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            // 3.將下載的圖片轉成點陣圖
            final byte[] imageData = getBytes(conn.getInputStream());
            // If the bytes do not decode, bmImg is null and compress then throws; the inner catch
            // swallows it, so nothing is saved or shown.
            bmImg = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
            // 儲存檔案到 doctor 目錄
            try {
                //give the path where you want to store the image in device.
                String fileLoaction = context.getFilesDir() + "/doctor/" + saveFileName;
                File file = new File(fileLoaction );
                FileOutputStream fOut = new FileOutputStream(file);
                // 使用JPEG格式、高保真90存檔
                bmImg.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                fOut.flush();
                fOut.close();

                // The file is written before the view update, so later binds read it from disk
                // instead of downloading again; the update goes through the UI thread because this
                // method runs on the downloader thread.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        backImageView.setImageBitmap(bmImg);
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
     * 這是從上面那個 function, download 時, 將其傾入 stream 轉為 byte array
     */
    private byte[] getBytes(InputStream is) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int buffSize = 1024;
        byte[] buff = new byte[buffSize];
        int len = 0;
        // Reads up to 1024 bytes per call until end of stream; for example, a 2500-byte body may
        // arrive as 1024, 1024 and 452.
        while((len = is.read(buff, 0, buff.length)) != -1) {
            byteBuffer.write(buff, 0, len);
            byteBuffer.flush();
        }
        byte[] data = byteBuffer.toByteArray();
        return data;
    }
    public Bitmap decodeFile(String imagePath) {
        // 處理 OutOfMemory
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        Field f = null;
        try {
            // The field is looked up by reflection and set only where the platform's Options class
            // has it; any failure leaves the options as they are.
            f = BitmapFactory.Options.class.getField("inNativeAlloc");
            f.setBoolean(options, true);
        } catch (IllegalArgumentException | SecurityException | IllegalAccessException | NoSuchFieldException e) {
        }

        Bitmap bm = null;
        // A null path returns null without decoding.
        if(imagePath != null){
            bm = BitmapFactory.decodeFile(imagePath, options);
        }
        return bm;
    }
    /**
     * 每個 cell 的機制
     */
    public class MyCustomAdapter extends ArrayAdapter<TodayBook_Show_Item> {
        public MyCustomAdapter(Context context, int layoutResourceId, ArrayList<TodayBook_Show_Item> showItems) {
            super(context, layoutResourceId, showItems);

        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            // Rows are inflated fresh on every call, and the cell comes from registerShowItems
            // rather than from the adapter's own list.
            TodayBook_Show_Item showItem = registerShowItems.get(position);
            int groupIndex = showItem.getGroupIndex();
            // 沒有任何醫師資料時 memo cell 沒有對應的醫師
            final OPDProgressItem docItem = (groupIndex >= 0 && groupIndex < allDocList.size()) ? allDocList.get(groupIndex) : null;
            View rootView;
            TextView memoTextView;
            switch (showItem.getType()) {
                case BOOK: {
                    rootView = inflater.inflate(R.layout.register_item, parent, false);
                    final ImageView pictureImageView = (ImageView)rootView.findViewById(R.id.picture);

                    // 開始作 title 的顯示
                    TextView hospitalNameTextView = (TextView)rootView.findViewById(R.id.hospitalName);
                    TextView doctorTitleTextView = (TextView)rootView.findViewById(R.id.infoTextView);

                    TextView roomNoTextView = (TextView)rootView.findViewById(R.id.roomNO);

                    TextView doctorNameTextView = (TextView)rootView.findViewById(R.id.doctorName);
                    TextView registerNoTextView = (TextView)rootView.findViewById(R.id.registerNo);

                    // BOOK and STATUS cells always carry a valid doctor index from showRegister,
                    // so docItem is not null in these branches.
                    hospitalNameTextView.setText(docItem.getbName());
                    roomNoTextView.setText(docItem.getDepName());
                    doctorNameTextView.setText(docItem.getuName());
                    registerNoTextView.setText(docItem.getNumber());
                    doctorTitleTextView.setText(docItem.getTitle());
                    if (docItem.getPictureID().equals("999")) {
                        //  999 代表的是 找不醫生的照片 (以  '主治醫師' 代之), 這時照片也不用秀了
                    }
                    else {
                        // The picture view is sized to the card picture dimensions computed in
                        // onCreate.
                        pictureImageView.getLayoutParams().height = height;
                        pictureImageView.getLayoutParams().width = width;
                        //  找裝置中有沒有這個 doctor 的pic file, 如果沒找到就連網下載存起來以後用
                        String fileName = context.getFilesDir() + "/doctor/" + docItem.getPictureID() + ".jpg";
                        File file = new File(fileName);
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        o.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // Until the download finishes, the bundled lived00 image is shown;
                        // downloadFile then replaces it and saves the file under the picture id
                        // with .jpg.
                        if (!file.exists()) {
                            pictureImageView.setImageResource(R.mipmap.lived00);
                            // 需要去網上下載, 另起執行緒
                            new Thread(new Runnable() {                             // 連網去抓檔案, 需要另開 thread, 否則會 os error
                                public void run() {
                                    // 以下程式區塊都會在背景綱行緒上運作
                                    Log.d("sam", "DOWNLOAD FILE");
                                    final String pictureFileName = "https://storage.example/team/tcmg/doctor/"
                                            + docItem.getPictureID()
                                            + ".jpg";
                                    downloadFile(pictureFileName, pictureImageView, null, docItem.getPictureID()+".jpg");
                                }
                            }).start();
                        }
                        else {
                            String fileLoaction = context.getFilesDir() + "/doctor/" + docItem.getPictureID() + ".jpg";
                            pictureImageView.setImageBitmap(decodeFile(fileLoaction));
                        }
                    }
                    return rootView;
                }
                case STATUS: {
                    rootView = inflater.inflate(R.layout.register_info_item, parent, false);
                    // itemIndex picks one detail row. Its entries fill up to eight slots tagged
                    // 1001 to 1008, and slots past the row's length are made invisible, which
                    // keeps their space. Example: five entries fill 1001-1005 and hide 1006-1008;
                    // entries past the eighth are not shown.
                    final ArrayList<StaturItem2> statusListByIndex = docItem.getDetailList().get(showItem.getItemIndex());
                    for (int i=0; i<8; i++) {
                        TextView textView = rootView.findViewWithTag(String.valueOf(i+1001));
                        if (i < statusListByIndex.size()) {
                            final StaturItem2 dT = statusListByIndex.get(i);
                            textView.setText(String.valueOf(  dT.getSeqNo()  ) );
                            int registerNo = 0;
                            // A non-numeric current number leaves registerNo at 0, so only a slot
                            // with sequence number 0 then gets the current-patient background.
                            try { registerNo = Integer.parseInt(docItem.getNumber());}
                            catch (NumberFormatException ignore) {}
                            // The current-patient background wins over the slot's status.
                            if (registerNo == dT.getSeqNo()) {
                                textView.setBackgroundResource(R.mipmap.livedetail10);// 現在正看診的病患
                            }
                            else {
                                // Statuses 1 to 5 each get their own background; any other value
                                // gets livedetail16.
                                switch (dT.getNumericStatus()) {
                                    case 1: textView.setBackgroundResource(R.mipmap.livedetail11);break;
                                    case 2: textView.setBackgroundResource(R.mipmap.livedetail12);break;
                                    case 3: textView.setBackgroundResource(R.mipmap.livedetail13);break;
                                    case 4: textView.setBackgroundResource(R.mipmap.livedetail14);break;
                                    case 5: textView.setBackgroundResource(R.mipmap.livedetail15);break;
                                    default: // 其他病患狀態
                                        textView.setBackgroundResource(R.mipmap.livedetail16);
                                }
                            }
                        }
                        else {
                            textView.setVisibility(View.INVISIBLE);
                        }
                    }
                    return rootView;
                }
                case STATUSMEMO: {
                    // The status legend is a fixed layout with no data bound.
                    return inflater.inflate(R.layout.register_statusmemo_item, parent, false);
                }
                default: {
                    rootView = inflater.inflate(R.layout.register_text_memo_item, parent, false);
                    memoTextView = (TextView) rootView.findViewById(R.id.memo);
                    // The memo text depends only on whether any doctor is listed: the register-off
                    // text when allDocList is empty, the register-on text otherwise.
                    if (allDocList.isEmpty()) {
                        memoTextView.setText(share.getMemoList.getMemoItem().getRegisterOff());
                    } else {
                        memoTextView.setText(share.getMemoList.getMemoItem().getRegisterOn() );
                    }
                    return rootView;
                }
            }
        }
    }

}
