/*
 * Builds a list of preventive health check suggestions for the person whose health-bank file is
 * passed in the intent, using the sex read from the ID and the age from a matching stored user
 * record. setup decodes the file item and requires a birthday record first. It then parses the
 * file's bdata object and hands it to setupWithData, which fills two index-aligned lists:
 * suggestion texts and booking department codes. Each suggestion shows either "from today" or the
 * date the next check falls due, worked out from the latest matching record date. A row's booking
 * button requests the clinic schedule through the shared GetOPDSchedule, and returning from any
 * screen started here reruns setup.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.function;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dradetor.mobile.hospital.tcmg.MHB.Base.MHBFileInfoItem;
import com.dradetor.mobile.hospital.tcmg.MHB.Base.MHBHelper;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.Setup.SetupAddNewDataInput;
import com.dradetor.mobile.hospital.tcmg.TimeTable.OnLineClinicHourList;
import com.dradetor.mobile.library.SubFunction.GetOPDSchedule;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.common.GetInternetDataCallBack;
import com.dradetor.mobile.library.data.UserItem;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicalList extends CommonFunctionCallBackActivity implements GetInternetDataCallBack, GetOPDSchedule.Callback {

    /**
     * Kept as a field so the anonymous dialog listeners and the adapter can reach this activity as
     * a Context.
     */
    private final Context context = this;
    private ListView base;
    /**
     * One styled suggestion per row; bookingDeptList holds the department code for the same index,
     * so the two lists must always be added to together or getView would pair texts with the wrong
     * codes.
     */
    private ArrayList<SpannableString> physicalList;
    private ArrayList<String> bookingDeptList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.physical);
        ApplicationShare.getCommonList().setupTheme(this);
        base = findViewById(R.id.base);
        setup();
    }

    private void setup() {
        Gson gson = new Gson();
        // The file item arrives as a JSON string in the "File Info Item" extra, and every later
        // step depends on its ID string.
        MHBFileInfoItem fileInfoItem = gson.fromJson(
                getIntent().getStringExtra("File Info Item"),
                MHBFileInfoItem.class
        );

        // second character '2' of the ID marks a female
        boolean isFemale = fileInfoItem.getIdString().charAt(1) == '2';
        int age = 0;
        boolean hasBirthdayInfo = false;
        // Matches a stored user by the first six characters of the ID, and only for 10-character
        // ID numbers; if several users match, the last one's age wins, and hasBirthdayInfo only
        // records that some match exists.
        for (UserItem userItem : share.setupItem.getUserItems()) {
            if (userItem.getIdNumber().length() == 10 &&
                    userItem.getIdNumber().substring(0, 6).equals(fileInfoItem.getIdString().substring(0, 6))
            ) {
                age = userItem.getAGE();
                hasBirthdayInfo = true;
            }
        }
        if (!hasBirthdayInfo) {
            // Without a matched user the age is unknown, so this non-cancellable dialog either
            // opens the data-entry screen with request code 99, whose return reruns setup through
            // onActivityResult, or leaves through returnToMenu.
            new AlertDialog.Builder(context)
                    .setMessage(String.format(Locale.TAIWAN,
                            "您好，由於成人預防保健是由年齡作為判斷依據，目前查無%s的生日紀錄，請先填寫生日，謝謝",
                            fileInfoItem.getIdString())
                            )
            .setPositiveButton("去填寫生日", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(context, SetupAddNewDataInput.class);
                    share.setGotoNextPage(true);
                    startActivityForResult(intent, 99);
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    returnToMenu(null);
                }
            }).setCancelable(false).show();
        } else {
            try {
                // A JSONException from parsing, from a missing myhealthbank or bdata object, or
                // from inside setupWithData ends in the dialog below instead of a partly built
                // list.
                String fileString = MHBHelper.getFileContent(fileInfoItem);
                JSONObject rootObject = new JSONObject(fileString);
                JSONObject bdata =  rootObject
                                            .getJSONObject("myhealthbank")
                                            .getJSONObject("bdata");
                setupWithData(bdata, isFemale, age);
            } catch (JSONException e) {
                new AlertDialog.Builder(context)
                        .setMessage(String.format(Locale.TAIWAN,
                                "您好，目前%s的紀錄無法顯示，請選擇其他檔案或是重新產製，謝謝",
                                fileInfoItem.getIdString())
                        )
                        .setPositiveButton("我瞭解了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                returnToMenu(null);
                            }
                        })
                        .setCancelable(false).show();

            }
        }
    }

    /**
     * Each rule adds one row with its record array, code, time unit and interval, plus its booking
     * code, where "zz" means no booking button. Lower age bounds are inclusive and upper bounds
     * exclusive: a 69-year-old woman gets no mammography row, and a 65-year-old gets the yearly
     * adult check with code "22" instead of the three-yearly "21".
     */
    private void setupWithData(JSONObject bdata, boolean isFemale, int age) throws JSONException {
        physicalList = new ArrayList<>();
        bookingDeptList = new ArrayList<>();

        if (isFemale) {
            if (age >= 45 && age < 69) {
                physicalList.add(toPhysicalString(bdata, "r1", "91", "建議您安排乳房X光攝影檢查 \n", Calendar.YEAR, 2));
                // The mammography row stores a quoted, comma-separated list of codes as one tag
                // string, which bookingNow passes on unchanged.
                bookingDeptList.add("'0311','0319','0318','0317'");
            }

            if (age >= 30) {
                physicalList.add(toPhysicalString(bdata, "r1", "31", "建議您安排子宮頸抹片檢查檢查 \n", Calendar.YEAR, 3));
                bookingDeptList.add("05");
            }
        }

        if (age >= 50 && age <75) {
            physicalList.add(toPhysicalString(bdata, "r1", "85", "建議您安排糞便潛血檢查 \n", Calendar.YEAR, 2));
            bookingDeptList.add("25");
        }

        if (age >=30) {
            physicalList.add(toPhysicalString(bdata, "r1", "95", "建議您安排口腔黏膜檢查 \n", Calendar.YEAR, 2));
            bookingDeptList.add("09");
        }

        // This check is counted in days from the last "91004C" record in "r3"; a row is suggested
        // again after 90 days. The lookup reads the "r3" array itself, so no "r1" array is needed.
        if (age >=30) {
            physicalList.add(toPhysicalString(bdata, "r3", "91004C", "建議您安排免費洗牙 \n", Calendar.DATE, 90));
            bookingDeptList.add("zz");
        }

        if (age >= 30 && age < 65) {
            physicalList.add(toPhysicalString(bdata, "r1", "21", "建議您安排成人預防保健檢查 \n", Calendar.YEAR, 3));
            bookingDeptList.add("zz");
        } else if (age >= 65) {
            physicalList.add(toPhysicalString(bdata, "r1", "22", "建議您安排成人預防保健檢查 \n", Calendar.YEAR, 1));
            bookingDeptList.add("zz");
        }
        // Holds one slot more than there are suggestions. The slots stay null because the adapter
        // uses only the count, reads its texts from physicalList and draws the extra last slot as
        // the memo row.
        String[] tempStringArray = new String[physicalList.size() + 1];
        MyPhysicalListCustomAdapter listCustomAdapter = new MyPhysicalListCustomAdapter(context, R.layout.physicalitem, tempStringArray);
        base.setAdapter(listCustomAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code, so returning from the birthday screen (99) or the
        // clinic-hour screen (0) rebuilds the whole list, and a birthday that is still missing
        // shows the dialog again.
        setup();
    }

    /**
     * Starts with "即日起" and swaps in a due date only when the parent array exists and the time
     * since the latest record is below the threshold. With no matching record, getParentMax yields
     * 19700101, so the row keeps "即日起". Example: last r1 date 20210615, checked on 20230610 with a
     * 2-year threshold, gives 1 elapsed year, and the text shows 2023年06月15日.
     */
    private SpannableString toPhysicalString(JSONObject bdata, String parent, String code, String notRecommend, int compareField, int threshold) throws JSONException {
        SpannableString toShow = toSpannableString(notRecommend, "即日起");
        if (bdata.has(parent)) {
            //存在檢查值
            String maxDate = getParentMax(bdata, parent, code);
            // Stays -1 only for a unit other than YEAR or DATE, which keeps the "from today" text.
            int dataResult = -1;
            if (compareField == Calendar.YEAR) {
                dataResult = countYear(maxDate);
            } else if (compareField == Calendar.DATE) {
                dataResult = countDay(maxDate);
            }
            if (dataResult != -1 && dataResult < threshold) {
                toShow = toSpannableString(notRecommend, addDate(maxDate, compareField, threshold));
            }
        }
        return toShow;
    }

    /**
     * This returns the latest "<parent>.5" date among the parent's entries holding a "<parent>_1"
     * item with the given code, e.g. "r1.5" for "r1". The yyyyMMdd strings compare correctly as
     * plain text.
     */
    private String getParentMax(JSONObject bdata, String parent, String code) throws JSONException {
        // getJSONArray throws if the value is not an array; the caller has already checked that
        // the key exists.
        JSONArray parentArray = bdata.getJSONArray(parent);
        // Returned unchanged when no entry carries the code, and old enough to exceed every
        // threshold used here.
        String resultString = "19700101";
        for (int i = 0; i < parentArray.length(); i++) {
            JSONObject record = parentArray.getJSONObject(i);
            if (record.has(parent + "_1")) {
                JSONArray itemArray = record.getJSONArray(parent + "_1");
                for (int j = 0; j < itemArray.length(); j++) {
                    JSONObject item = itemArray.getJSONObject(j);
                    // A record or item lacking "<parent>_1.1" or "<parent>.5" makes getString
                    // throw, which ends the whole list build in setup's error dialog.
                    if (item.getString(parent + "_1.1").equals(code)) {
                        String recordDate = record.getString(parent + ".5");
                        if (recordDate.compareTo(resultString) > 0) {
                            resultString = recordDate;
                        }
                    }
                }
            }
        }
        return resultString;
    }

    /**
     * Returns whole years elapsed since a yyyyMMdd date, subtracting one when this year's
     * anniversary has not yet come; Calendar.MONTH is zero-based, hence the +1. Example: 20200301
     * counted on 20230228 gives 3, then 2. The input needs at least eight leading digits.
     */
    private int countYear(String ad) {
        int year = Integer.parseInt(ad.substring(0, 4));
        int month = Integer.parseInt(ad.substring(4, 6));
        int day = Integer.parseInt(ad.substring(6, 8));
        Calendar now = Calendar.getInstance();
        int yearNow = now.get(Calendar.YEAR);
        int monthNow = now.get(Calendar.MONTH) + 1;
        int dayNow = now.get(Calendar.DAY_OF_MONTH);
        year = yearNow - year;
        if (monthNow < month || (monthNow == month && dayNow < day)) {
            year--;
        }

        return year;
    }

    /**
     * Counts days from the date's local midnight to now, truncated by TimeUnit.convert: a record
     * 89 days and 23 hours old counts as 89, still below a 90-day threshold. A parse failure
     * leaves 0.
     */
    private int countDay(String ad) {
        int days = 0;
        try {
            Date now = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
            Date adDate = sdf.parse(ad);
            if (adDate != null) {
                long diff = now.getTime() - adDate.getTime();
                days = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        }

        return days;
    }

    /**
     * Parses a yyyyMMdd date, moves it by number units of the given Calendar field and formats it
     * as yyyy年MM月dd日; Calendar clamps the day, so 20200229 plus one year gives 2021年02月28日. An
     * unparseable input yields an empty string.
     */
    private String addDate(String ad, int field, int number) {
        String resultString = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
            Date adDate = sdf.parse(ad);
            if (adDate != null) {
                Calendar adCal = Calendar.getInstance();
                adCal.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
                adCal.setTime(adDate);
                adCal.add(field, number);
                SimpleDateFormat yearMonthDateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.TAIWAN);
                resultString = yearMonthDateFormat.format(adCal.getTime());
            }
        } catch (ParseException pe) {
            pe.printStackTrace();
        }
        return resultString;
    }

    /**
     * Prefixes three placeholder letters that an ImageSpan draws over with the app icon, then
     * bolds replaceString, sets it to 48dp and centres it, locating it by its first occurrence in
     * the joined text. If the drawable cannot be loaded, the placeholder letters appear as plain
     * text.
     */
    private SpannableString toSpannableString(String startString, String replaceString) {
        final StyleSpan boldSpanner = new StyleSpan(Typeface.BOLD);
        final AbsoluteSizeSpan sizeSpanner = new AbsoluteSizeSpan(48, true);
        final AlignmentSpan alignSpanner = new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER);
        String allString = "img" + startString + replaceString;
        final int[] start_end = new int[]{0,0};
        start_end[0] = allString.indexOf(replaceString);
        start_end[1] = start_end[0] + replaceString.length();
        SpannableString resultString = new SpannableString(allString);
        Drawable myDrawable = ContextCompat.getDrawable(context, R.drawable.ic_stat_name);
        if (myDrawable != null) {
            myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
            ImageSpan drawableSpanner = new ImageSpan(myDrawable, ImageSpan.ALIGN_BASELINE);
            resultString.setSpan(drawableSpanner, 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        resultString.setSpan(boldSpanner, start_end[0], start_end[1], Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        resultString.setSpan(sizeSpanner, start_end[0], start_end[1], Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        resultString.setSpan(alignSpanner, start_end[0], start_end[1], Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return resultString;
    }


    /**
     * The tag is the department code that getView set on this row's button. The GetOPDSchedule is
     * created once and kept on the shared object for later taps, and the cover shown here is
     * hidden in getOPDScheduleDidFinish.
     */
    public void bookingNow(View sender) {
        showCover("", getString(R.string.get_clinic_table_info_tip));
        ImageButton imageButton = (ImageButton) sender;
        if (share.getOPDSchedule == null) {
            share.getOPDSchedule = new GetOPDSchedule(share.getMemoList.getMemoItem());
        }
        share.getOPDSchedule.startToGetData(context, imageButton.getTag().toString(), share.getMemoList.getMemoItem().getBookingday());
    }

    /**
     * A successful request with an empty schedule shows a notice instead of opening the
     * clinic-hour screen; that screen is started with request code 0, so coming back rebuilds the
     * list.
     */
    @Override
    public void getOPDScheduleDidFinish(boolean isSuccess, String message) {
        hideCover();
        if (isSuccess) {
            if (share.getOPDSchedule.getScheduleData().size() == 0) {
                CommonFunction.showAlertDialog(context, "", "目前沒有該科別的門診資訊");
            } else {
                share.setGotoNextPage(true);
                Intent intent = new Intent();
                intent.setClass(PhysicalList.this, OnLineClinicHourList.class);
                startActivityForResult(intent, 0);
            }
        } else {
            CommonFunction.showAlertDialog(PhysicalList.this, "", "尚未取得門診表資訊，可能是網路問題，請稍候再試。");
        }
    }

    /**
     * Draws one suggestion row per physicalList entry and, at the index equal to its size, the
     * memo row; each call inflates a fresh view without reusing convertView.
     */
    public class MyPhysicalListCustomAdapter extends ArrayAdapter<String> {

        public MyPhysicalListCustomAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row;
            if (position != physicalList.size()) {
                row = inflater.inflate(R.layout.physicalitem, parent, false);
                TextView textView = (TextView)row.findViewById(R.id.memo);
                textView.setText(physicalList.get(position));
                ImageButton imageButton = (ImageButton)row.findViewById(R.id.booking);
                // Rows coded "zz" hide their button, so bookingNow only ever receives real
                // department tags.
                if (bookingDeptList.get(position).equals("zz")) {
                    imageButton.setVisibility(View.GONE);
                } else {
                    imageButton.setTag(bookingDeptList.get(position));
                }
            } else {
                row = inflater.inflate(R.layout.physical_memo_item, parent, false);
            }
            return row;
        }
    }

    /**
     * Callbacks required by the base class or interfaces; this screen ignores them.
     */
    @Override
    public void getMessageFromSubClass(int msg) {

    }

    @Override
    public void getMessageFromSubClassByBundle(Bundle msg) {

    }

    @Override
    public void getMessageFromSubClassByBundle(JSONArray msg) {

    }
}
