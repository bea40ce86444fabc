/*
 * Shows modal input dialogs and date pickers and hands the result back either through a callback
 * or by writing it into the caller's Button. Text and number entry share inputDataDialog, which
 * differs only by input type and a length cap; the check-code dialog adds an image. The date
 * methods first parse any existing text to preselect the picker, using either the Gregorian
 * pattern or the ROC ("民國") pattern from InputHelperDateFormat. They then format the chosen date
 * four ways: 8-digit Gregorian, Chinese Gregorian text, 7-digit ROC and ROC text, where ROC year =
 * Gregorian year - 1911.
 */
package com.dradetor.mobile.utils.helper;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.utils.R;
import com.dradetor.mobile.utils.picker.FMBirthdayPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * @展示預定日期 getBookingDate
 * @展示出生日期 getBirthday
 * @展示文字輸入 inputText
 * @展示數字輸入 inputNumber
 * */
public class InputHelper {
    /**
     * Indexed directly by Calendar.DAY_OF_WEEK, which runs from 1 (Sunday) to 7 (Saturday), so
     * slot 0 exists only to let value 1 map to 星期日.
     */
    private static final String[] Weekday =
            new String[]{ "", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

    /**
     * Holder idiom: the singleton is created on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class InputHelperHolder {
        private static final InputHelper instance = new InputHelper();
    }

    private InputHelper() {
    }

    public static InputHelper getInstance(){
        return InputHelperHolder.instance;
    }

    //-----------------------------------------------------------------
    public void inputNumber(Context context, Button displayView, String oldText, int maxLength, Callback callback){
        // The filter only caps the length; what the keyboard offers comes from the input type
        // passed below.
        InputFilter[] filter =  new InputFilter[1];
        filter[0]  = new InputFilter.LengthFilter(maxLength);
        // oldText becomes the dialog's message, so it is shown in textView1 above the field rather
        // than prefilled into it.
        inputDataDialog(context, displayView, InputType.TYPE_CLASS_NUMBER, filter, oldText, callback);
    }
    public void inputText(Context context, Button displayView, String oldText, int maxLength, Callback callback){
        InputFilter[] filter =  new InputFilter[1];
        filter[0]  = new InputFilter.LengthFilter(maxLength);
        inputDataDialog(context, displayView, InputType.TYPE_CLASS_TEXT, filter, oldText, callback);
    }
    /**
     * Shared by inputNumber and inputText. The dialog is built through FMAlertDialogBuilder, so it
     * uses the reduced density. The negative button just dismisses. setCancelable(false) means
     * back and outside touches do not close it, so only the two buttons end the dialog.
     */
    private void inputDataDialog(final Context context, final Button displayView, final int inputType , final InputFilter[] filterArray, String message , final Callback callback) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View promptView = layoutInflater.inflate(R.layout.datainputdialog, null);
        final AlertDialog.Builder dialog = new FMAlertDialogBuilder(context);
        dialog.setView(promptView);
        TextView textView1 = (TextView)promptView.findViewById(R.id.textView1);
        textView1.setText(message);
        final EditText userInput = (EditText)promptView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFilters(filterArray);
        // setRawInputType only changes the content type the keyboard sees; the EditText's other
        // state is left as inflated.
        userInput.setRawInputType(inputType);


        // setup a dialog window
        dialog.setNegativeButton("取消", null).setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Surrounding spaces are dropped, e.g. " 123 " is delivered as "123"; a non-null
                // callback takes precedence and the Button is then left untouched.
                String result = userInput.getText().toString().trim();
                if(callback != null) callback.inputCompletion(displayView,result);
                else displayView.setText(result);
            }
        });

        // The listener ignores the focus flag, so it fires on both gaining and losing focus.
        // Posting defers showSoftInput until the view's queue runs, after the focus change has
        // finished.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                userInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);

                    }
                });

            }
        });
        // create an alert dialog
        userInput.requestFocus();
        // requestFocus above runs before the dialog is created, so the posted keyboard request is
        // already queued when the window appears.
        AlertDialog alert = dialog.create();
        alert.show();
    }

    //-----------------------------------------------------------------
    public void  inputCheckCodeDialog(final Context context, final Button displayView,String text, int inputType, Bitmap img, final Callback callback) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View promptView = layoutInflater.inflate(R.layout.checkcodeinputdialog, null);
        final AlertDialog.Builder dialog = new FMAlertDialogBuilder(context);
        dialog.setView(promptView);
        TextView textView1 = (TextView)promptView.findViewById(R.id.textView1);
        final EditText userInput = (EditText)promptView.findViewById(R.id.editTextDialogUserInput);
        ImageView checkCodeImg = (ImageView)promptView.findViewById(R.id.checkCodeImg);
        textView1.setText(text);
        userInput.setRawInputType(inputType);
        checkCodeImg.setImageBitmap(img);
        dialog.setNegativeButton("取消", null).setCancelable(false);
        dialog.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // get user input and set it to result
                String result = userInput.getText().toString().trim();
                if(callback != null) callback.inputCompletion(displayView,result);
                else displayView.setText(result);
            }
        });

        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                userInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager)
                                context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);

                    }
                });

            }
        });
        // create an alert dialog
        userInput.requestFocus();
        AlertDialog alert = dialog.create();
        alert.show();
    }

    //-----------------------------------------------------------------

    public void getBirthday(Context context, Button birthdayEdit, final InputHelper.InputHelperDateDisplayType showDateType, final BirthdayCallback callback){
        // mindate is pinned below to the first day of ROC year 1; maxdate stays at now, so future
        // birthdays cannot be picked.
        final Calendar mindate = Calendar.getInstance(Locale.TAIWAN);
        final Calendar maxdate = Calendar.getInstance(Locale.TAIWAN);
        // Field numbers 1, 2 and 5 are Calendar.YEAR, MONTH and DAY_OF_MONTH; month 0 is January.
        mindate.set(1,1912);
        mindate.set(2,0);
        mindate.set(5,1);

        Calendar c = Calendar.getInstance(Locale.TAIWAN);
        // The picker opens 40 years before today unless the Button already holds a parsable date.
        int year = c.get(Calendar.YEAR) - 40;
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        String edate = birthdayEdit.getText().toString();

        if (edate.length() != 0){
            SimpleDateFormat sdf ;
            String format = InputHelper.InputHelperDateFormat.Date.getDescription();
            if(showDateType == InputHelper.InputHelperDateDisplayType.TW)
                format = InputHelper.InputHelperDateFormat.DateTW.getDescription();
            sdf = new SimpleDateFormat(format, Locale.TAIWAN);

            try{
                c.setTime(sdf.parse(edate));
                year = c.get(Calendar.YEAR);
                // With the "yyy" pattern, SimpleDateFormat takes the parsed year literally, so ROC
                // year 80 parses as year 80 and adding 1911 gives 1991. The picker therefore
                // always receives a Gregorian year.
                if(showDateType == InputHelperDateDisplayType.TW) year = c.get(Calendar.YEAR) + 1911;
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }catch (ParseException e){
                e.printStackTrace();
            }
        }
        DatePickerDialog dataPickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dateOfMonth) {
                // DatePicker months are 0-based; after this step month is 1 to 12 for all four
                // strings.
                month = month + 1;
                String strDate1 = String.format(Locale.TAIWAN, "%04d%02d%02d", year, month, dateOfMonth);
                String strDate2 = String.format(Locale.TAIWAN, "%d年%d月%d日", year, month, dateOfMonth);
                // The ROC year is zero-padded to three digits, e.g. 1991 gives 80, printed as
                // "080".
                String strDate3 = String.format(Locale.TAIWAN, "%03d%02d%02d", year - 1911, month, dateOfMonth);
                String strDate4 = String.format(Locale.TAIWAN, "民國%d年%d月%d日", year - 1911, month, dateOfMonth);

                // Without a callback, the Button shows the Chinese text form: Gregorian in Normal
                // mode, ROC in TW mode.
                if(callback != null) callback.inputCompletion(datePicker,strDate1,strDate2,strDate3,strDate4);
                else {
                    birthdayEdit.setText(strDate2);
                    if (showDateType == InputHelperDateDisplayType.TW) {
                        birthdayEdit.setText(strDate4);
                    }
                }
            }
        }, year, month, day);
        // Both bounds are passed as epoch milliseconds.
        dataPickerDialog.getDatePicker().setMinDate(mindate.getTime().getTime());
        dataPickerDialog.getDatePicker().setMaxDate(maxdate.getTime().getTime());
        dataPickerDialog.show();
    }

    /**
     * edate must be non-null, since its length is read directly. An empty edate opens the picker
     * at mindate, or at today when mindate is null.
     */
    public static void getBookingDate(Context context, String edate, final InputHelper.InputHelperDateDisplayType showDateType, Date mindate,Date maxdate ,final DateCallback callback){
        Calendar c = Calendar.getInstance(Locale.TAIWAN);
        if(mindate != null) c.setTime(mindate);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);


        if (edate.length() != 0){
            SimpleDateFormat sdf ;
            String format = InputHelper.InputHelperDateFormat.Date.getDescription();
            if(showDateType == InputHelper.InputHelperDateDisplayType.TW)
                format = InputHelper.InputHelperDateFormat.DateTW.getDescription();
            sdf = new SimpleDateFormat(format, Locale.TAIWAN);

            try{
                c.setTime(sdf.parse(edate));
                year = c.get(Calendar.YEAR);
                // Same literal-year handling as getBirthday: a parsed ROC year plus 1911 gives the
                // Gregorian year for the picker.
                if(showDateType == InputHelperDateDisplayType.TW) year = c.get(Calendar.YEAR) + 1911;
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }catch (ParseException e){
                e.printStackTrace();
            }
        }

        DatePickerDialog dataPickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dateOfMonth) {
                Calendar c = Calendar.getInstance();
                // This is set while month is still 0-based, because Calendar expects that; it is
                // needed only to look up the weekday name.
                c.set(year,month,dateOfMonth);
                month = month + 1;
                String strDate1 = String.format(Locale.TAIWAN, "%04d%02d%02d", year, month, dateOfMonth);
                // The text forms end with the weekday name, which the 8- and 7-digit forms omit.
                String strDate2 = String.format(Locale.TAIWAN, "%d年%d月%d日%s", year, month, dateOfMonth,Weekday[c.get(Calendar.DAY_OF_WEEK)]);
                String strDate3 = String.format(Locale.TAIWAN, "%03d%02d%02d", year - 1911, month, dateOfMonth);
                String strDate4 = String.format(Locale.TAIWAN, "民國%d年%d月%d日%s", year - 1911, month, dateOfMonth,Weekday[c.get(Calendar.DAY_OF_WEEK)]);

                // There is no Button fallback here, so with a null callback the selection is
                // discarded.
                if(callback != null) callback.inputCompletion(datePicker,strDate1,strDate2,strDate3,strDate4);
            }
        }, year, month, day);
        // A null bound leaves that side of the picker at its default range.
        if(mindate != null)dataPickerDialog.getDatePicker().setMinDate(mindate.getTime());
        if(maxdate != null)dataPickerDialog.getDatePicker().setMaxDate(maxdate.getTime());
        dataPickerDialog.show();
    }
    public static void getBirthdayTW(Context context, Button birthdayEdit, final InputHelper.BirthdayTWCallback callback){
        Calendar c = Calendar.getInstance(Locale.TAIWAN);
        // 1951 = 1911 + 40, so the default is the ROC year 40 years ago; FMBirthdayPickerDialog is
        // given ROC years.
        int year = c.get(Calendar.YEAR) - 1951;
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        String edate = birthdayEdit.getText().toString();

        if (edate.length() != 0){
            // Expects exactly "民國<y>年<m>月<d>日". These splits run outside the try, so text in
            // another shape throws an index or number exception instead of keeping the defaults.
            int parsedYear = Integer.parseInt(edate.split("年")[0].split("民國")[1]);
            int parsedMonth = Integer.parseInt(edate.split("月")[0].split("年")[1]);
            int parsedDay = Integer.parseInt(edate.split("日")[0].split("月")[1]);
            // The ROC year is converted to a 4-digit Gregorian string so it can be parsed as
            // yyyyMMdd, e.g. year 80 becomes 1991.
            String temp = String.format(Locale.TAIWAN, "%04d%02d%02d", parsedYear + 1911, parsedMonth, parsedDay);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
            try{
                c.setTime(sdf.parse(temp));
                // Converted back to an ROC year for the picker.
                year = c.get(Calendar.YEAR) - 1911;
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }catch (ParseException e){
                e.printStackTrace();
            }
        }

        final FMBirthdayPickerDialog datePickerDialog = new FMBirthdayPickerDialog(context, new FMBirthdayPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(FMBirthdayPickerDialog view, int year, int month, int day) {
                // The listener receives an ROC year and a 0-based month, so 1911 and 1 are added
                // for the Gregorian forms.
                String strDate1 = String.format(Locale.TAIWAN, "%04d%02d%02d", year + 1911, month + 1, day);
                String strDate2 = String.format(Locale.TAIWAN, "%d年%d月%d日", year + 1911, month + 1, day);
                String strDate3 = String.format(Locale.TAIWAN, "%03d%02d%02d", year, month + 1, day);
                String strDate4 = String.format(Locale.TAIWAN, "民國%d年%d月%d日", year, month + 1, day);

                if(callback != null) callback.inputCompletion(strDate1,strDate2,strDate3,strDate4);
                else {
                    // Without a callback, the Button is given the ROC text form, which is the same
                    // shape that the parsing above reads back.
                    birthdayEdit.setText(strDate4);
                }
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    /**
     * Receives the Button that opened the dialog and the trimmed entry.
     */
    public interface Callback {
        void  inputCompletion(Button displayView, String numberNonSpaceAllUp);
    }
    public interface BirthdayCallback{
        /**
         * Arguments in order: 8-digit Gregorian, Gregorian Chinese text, 7-digit ROC, ROC text.
         */
        void   inputCompletion(View datePicker,String yyyyMMdd,String yyyy_MM_dd_tw,String yyyMMdd,String yyy_MM_dd_tw);
    }
    public interface BirthdayTWCallback{
        void   inputCompletion(String yyyyMMdd,String yyyy_MM_dd,String yyyMMdd,String yyy_MM_dd_tw);
    }
    public interface DateCallback{
        /**
         * Same order as BirthdayCallback, but both text forms end with the weekday name.
         */
        void   inputCompletion(View datePicker,String yyyyMMdd,String yyyy_MM_dd_wd,String yyyMMdd,String yyy_MM_dd_wd_tw);
    }

    /**
     * Selects both the pattern used to parse existing text and which text form is shown.
     */
    public enum InputHelperDateDisplayType {
        Normal,
        TW
    }

    public enum InputHelperDateFormat {
        Date {
            @Override
            public String getDescription() {
                return "yyyy年MM月dd日";
            }
        },
        DateTW {
            @Override
            public String getDescription() {
                // Three y letters make parsing take the year number literally, which is how ROC
                // years are read.
                return "民國yyy年MM月dd日";
            }
        };

        public abstract String getDescription();
    }

}
