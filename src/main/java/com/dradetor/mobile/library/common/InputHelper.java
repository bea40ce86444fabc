/*
 * Shows modal input dialogs on an Android screen and hands the result to a caller callback or
 * straight into a Button's text. Text and number entry share one dialog builder, and an
 * image-bearing variant adds a bitmap. Three date pickers convert between Gregorian dates and
 * Republic of China (民國) years, whose year number is the Gregorian year minus 1911. Each date
 * method first tries to read the Button's current text as a start date, falls back to a computed
 * default, then formats the picked date four ways. InputHelper has no fields, so the shared
 * singleton can serve any screen.
 */
package com.dradetor.mobile.library.common;

import android.app.AlertDialog;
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

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.data.CommandPool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InputHelper {

    /**
     * Private, so the only instance is the one held by InputHelperHolder.
     */
    private InputHelper(){

    }

    /**
     * The holder class is loaded, and the instance created, on the first call.
     */
    public static InputHelper getInstance(){
        return InputHelper.InputHelperHolder.instance;
    }


    private static class InputHelperHolder{
        private static final InputHelper instance = new InputHelper();
    }


    /**
     * Index names for the year, month and day parts of a split date (0, 1, 2).
     */
    public class InputHelperSplitDate{public static final int YEAR = 0;public static final int MONTH = 1;public static final int DAY_OF_MONTH = 2;}

    /**
     * Receives the Button the dialog was opened for and the trimmed text the user confirmed.
     */
    public interface Callback{  public void inputCompletion(Button b, String s); }

    /**
     * Normal shows Gregorian years; TW shows ROC years behind 民國.
     */
    public enum InputHelperDateDisplayType{ Normal, TW}

    /**
     * SimpleDateFormat patterns used to read a Button's existing text back into a date; DateTW's
     * "yyy" reads the ROC year number as a plain year, so callers add 1911 themselves.
     */
    public enum InputHelperDateFormat{
        Date{
            @Override
            public String getDescription() {
                return "yyyy年MM月dd日";
            }
        },

        DateTW{
            @Override
            public String getDescription() {
                return "民國yyy年MM月dd日";
            }
        };
        public abstract String getDescription();
    }

    /**
     * maxLength caps the number of characters the field accepts; with a null callback the
     * confirmed text replaces the Button's text.
     */
    public  void inputNumber(final Context context, final Button b, String msg, int maxLength, Callback callback) {
        inputDataDialog( context, b, InputType.TYPE_CLASS_NUMBER, new InputFilter[]{new InputFilter.LengthFilter(maxLength)}, msg, callback);
    }

    public  void inputText(final Context context, final Button b, String msg, int maxLength, Callback callback) {
        inputDataDialog( context, b, InputType.TYPE_CLASS_TEXT, new InputFilter[]{new InputFilter.LengthFilter(maxLength)}, msg, callback);
    }

    /**
     * Builds the shared entry dialog: a message label, an EditText limited by the given filters
     * and keyboard type, and cancel and confirm buttons.
     */
    private void inputDataDialog(final  Context context, final Button b, int inputtype, InputFilter[] inputFilters, String msg, Callback callback){

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View promptsView = mLayoutInflater.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);

        TextView showMsg = (TextView)promptsView.findViewById(R.id.textView1);
        showMsg.setText(msg);

        final EditText userInput = (EditText)promptsView.findViewById(R.id.editTextDialogUserInput);
        userInput.setFilters(inputFilters);
        // setRawInputType changes the keyboard offered without changing how the text is displayed.
        userInput.setRawInputType(inputtype);



        // Not cancelable, so Back and outside taps do not close it; only the two buttons do, and
        // cancel just dismisses without calling back.
        alertDialogBuilder
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // Whitespace is trimmed before the result goes out, so an
                                // all-blank entry arrives as an empty string.
                                String result = userInput.getText().toString().trim();
                                if( callback != null )
                                    callback.inputCompletion(b, result);
                                else
                                    b.setText(result);
                            }
                        });



        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting defers the keyboard request until the field is attached to a window,
                // which showSoftInput needs.
                userInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // Focus is requested before the dialog is created, so the field starts focused and the
        // listener above can raise the keyboard.
        userInput.requestFocus();

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * v is the DatePicker; result is yyyyMMdd, display is the Gregorian 年月日 text, twDate is the
     * ROC year padded to three digits plus MMdd, and twDisplay is the 民國 form.
     */
    public interface BirthdayCallback{   public void inputCompletion(View v, String result, String display, String twDate, String twDisplay);  }

    /**
     * Opens a date picker bounded from the start of 1912 (ROC year 1) through now. It starts at
     * the date in the Button's text if that parses, else at the same day 40 years ago.
     */
    public void getBirthday(Context context, final Button b, InputHelperDateDisplayType type, BirthdayCallback callback){

        Calendar aDate = Calendar.getInstance(Locale.TAIWAN);
        Calendar limitDate = Calendar.getInstance(Locale.TAIWAN);

        // Only year, month and day are set, so the lower bound keeps the current time of day.
        limitDate.set (Calendar.YEAR, 1912);
        limitDate.set (Calendar.MONTH, 0);
        limitDate.set (Calendar.DAY_OF_MONTH, 1);
        Calendar today = Calendar.getInstance(Locale.TAIWAN);
        Date date = new Date();
        // Default start: today's month and day, 40 years back.
        int year = today.get(Calendar.YEAR) - 40;
        int month =today.get(Calendar.MONTH);
        int day =today.get(Calendar.DAY_OF_MONTH);

        String text = b.getText().toString();

        if (text.length() != 0)
        {
            // The pattern matches what the listener below writes into the Button, so a previous
            // pick is read back when the dialog reopens.
            String format = InputHelperDateFormat.Date.getDescription();
            if( type == InputHelperDateDisplayType.TW)
                format =InputHelperDateFormat.DateTW.getDescription();

            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.TAIWAN);
            try {
                // Text that does not match the pattern throws ParseException, which is caught and
                // leaves the defaults in place.
                date  = sdf.parse(text);
                today.setTime(date);

                year = today.get(Calendar.YEAR);
                if(type ==InputHelperDateDisplayType.TW ) {
                    // The DateTW pattern parses 民國73年5月9日 with year 73; adding 1911 gives 1984,
                    // the Gregorian year the picker needs.
                    year = today.get(Calendar.YEAR) + 1911;
                }
                month = today.get(Calendar.MONTH);
                day = today.get(Calendar.DAY_OF_MONTH);
            }
            catch (ParseException e1)
            {   e1.printStackTrace();  }
        }


        DatePickerDialog mDatePickerDialog = new DatePickerDialog( context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day)
            {
                // DatePicker months run 0 to 11, hence month + 1; e.g. year 1984, month 4, day 9
                // gives result 19840509, twDate 0730509 and twDisplay 民國73年5月9日.
                String result = String.format(Locale.TAIWAN,"%04d%02d%02d", year, month + 1, day);
                String display =String.format(Locale.TAIWAN,"%d年%d月%d日", year, month + 1, day);
                String twDate = String.format(Locale.TAIWAN,"%03d%02d%02d", year - 1911, month + 1, day);
                String twDisplay = String.format(Locale.TAIWAN,"民國%d年%d月%d日", year - 1911, month + 1, day);

                if( callback != null)
                    callback.inputCompletion(view, result, display, twDate, twDisplay);
                else {
                    // With no callback the Button shows the Gregorian text, which the ROC text
                    // overwrites when type is TW.
                    b.setText(display);
                    if(type ==InputHelperDateDisplayType.TW )
                        b.setText(twDisplay);

                }
            }
        },year,month, day);

        // setMinDate and setMaxDate take epoch milliseconds.
        mDatePickerDialog.getDatePicker().setMinDate(limitDate.getTime().getTime());
        mDatePickerDialog.getDatePicker().setMaxDate(aDate.getTime().getTime());

        mDatePickerDialog.show();
    }

    /**
     * Starts at minDate (or today), or at the date parsed from text, and bounds the picker by
     * whichever of minDate and maxDate are given. text must not be null. Results reach only the
     * callback; with a null callback the pick is dropped.
     */
    public static void getBookingDate(Context context,final String  text,  InputHelperDateDisplayType type, Date minDate, Date maxDate, DateCallback callback)
    {

        Date date = new Date();

        Calendar today = Calendar.getInstance(Locale.TAIWAN);

        // A given minDate replaces today as the default start, so the initial selection is not
        // before the lower bound.
        if (minDate != null)
            today.setTime(minDate);

        int year = today.get(Calendar.YEAR);

        int month =today.get(Calendar.MONTH);
        int day =today.get(Calendar.DAY_OF_MONTH);

        if (text.length() != 0)
        {

            String format = InputHelperDateFormat.Date.getDescription();

            if( type == InputHelperDateDisplayType.TW)
                    format =InputHelperDateFormat.DateTW.getDescription();

            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.TAIWAN);

            try {
                date  = sdf.parse(text);
                today.setTime(date);

                year = today.get(Calendar.YEAR);
                if(type ==InputHelperDateDisplayType.TW ) {
                    // Same ROC-to-Gregorian step as in getBirthday.
                    year = today.get(Calendar.YEAR) + 1911;
                }
                month = today.get(Calendar.MONTH);
                day = today.get(Calendar.DAY_OF_MONTH);


            }
            catch (ParseException e1){   e1.printStackTrace();  }

        }

        DatePickerDialog mDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int month, int day)
            {
                // A fresh Calendar set to the picked day supplies the weekday suffix.
                Calendar today = Calendar.getInstance();
                today.set(year, month, day);

                String result = String.format(Locale.TAIWAN,"%04d%02d%02d", year, month + 1, day);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday) and is used directly as the
                // index, so CommandPool.weekday must have an entry at index 7.
                String display =String.format(Locale.TAIWAN,"%d年%d月%d日%s", year, month + 1, day, CommandPool.weekday[today.get(Calendar.DAY_OF_WEEK)]);
                String twDate = String.format(Locale.TAIWAN,"%03d%02d%02d", year - 1911, month + 1, day);
                String twDisplay = String.format(Locale.TAIWAN,"民國%d年%d月%d日%s", year - 1911, month + 1, day, CommandPool.weekday[today.get(Calendar.DAY_OF_WEEK)]);

                if( callback != null)
                    callback.inputCompletion(view, result, display, twDate, twDisplay);
            }
        },year,month, day);

        // Each bound is applied only when given, leaving that side of the picker unbounded
        // otherwise.
        if(minDate != null)  mDatePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        if(maxDate != null)  mDatePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());

        mDatePickerDialog.show();


    }

    /**
     * Same flow as getBirthday, but through FMBirthdayPickerDialog, which this code feeds and
     * reads in ROC year numbers, and with the Button text read by splitting instead of by a date
     * pattern.
     */
    public static void getBirthdayTW(Context context, final Button b, final BirthdayTWCallback callback)
    {

        final Calendar today = Calendar.getInstance(Locale.TAIWAN);
        Date date = new Date();
        // Default start year is 40 years back as an ROC year: current year minus 1911 minus 40.
        int year = today.get(Calendar.YEAR) - 1951;
        int month =today.get(Calendar.MONTH);
        int day =today.get(Calendar.DAY_OF_MONTH);

        String text = b.getText().toString();

        if (text.length() != 0)
        {

            // Button text must look like 民國Y年M月D日. Any other non-empty text throws
            // ArrayIndexOutOfBounds or NumberFormatException here, which is caught so the default
            // start date stays.
            try {
                Integer twYear = Integer.parseInt(text.split("年")[0].split("民國")[1]);

                Integer monthValue = Integer.parseInt(text.split("月")[0].split("年")[1]);
                Integer dayValue = Integer.parseInt(text.split("日")[0].split("月")[1]);
                // Rebuilds a Gregorian yyyyMMdd string; e.g. 民國73年5月9日 gives twYear 73, month 5,
                // day 9 and "19840509".
                text = String.format(Locale.TAIWAN,"%04d%02d%02d",twYear+1911,monthValue,dayValue);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
                // The lenient default parse rolls out-of-range parts over (month 13 becomes
                // January of the next year) and yields the 0-based month the picker expects; the
                // year is then turned back into ROC.
                date  = sdf.parse(text);
                today.setTime(date);

                year = today.get(Calendar.YEAR) - 1911;
                month = today.get(Calendar.MONTH);
                day = today.get(Calendar.DAY_OF_MONTH);
            }
            catch (ParseException | ArrayIndexOutOfBoundsException | NumberFormatException e1)
            {
                e1.printStackTrace();
            }
        }

        FMBirthdayPickerDialog mFMBirthdayPickerDialog = new FMBirthdayPickerDialog(context,new FMBirthdayPickerDialog.OnDateSetListener(){

            @Override
            public void onDateSet(FMBirthdayPickerDialog view, int year, int month, int day)
            {
                // year arrives as an ROC year, so 1911 is added for the Gregorian strings and it
                // is kept as is for twDate and twDisplay.
                String result = String.format(Locale.TAIWAN,"%04d%02d%02d", year + 1911, month + 1, day);
                String display =String.format(Locale.TAIWAN,"%d年%d月%d日", year + 1911, month + 1, day);
                String twDate = String.format(Locale.TAIWAN,"%03d%02d%02d", year, month + 1, day);
                String twDisplay = String.format(Locale.TAIWAN,"民國%d年%d月%d日", year, month + 1, day);

                if( callback != null)
                    callback.inputCompletion(result, display, twDate, twDisplay);
                else
                    b.setText(twDisplay);
            }
            },year,month, day);

        mFMBirthdayPickerDialog.show();
    }

    /**
     * Same dialog pattern as inputDataDialog, but its layout also shows bm in an ImageView, there
     * is no length limit, and the caller's inputType is used.
     */
    public void inputCheckCodeDialog(Context context,final  Button b, String msg, int inputType, Bitmap bm, Callback callback){

        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View promptsView = mLayoutInflater.inflate(R.layout.checkcodeinputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);

        TextView showMsg = (TextView)promptsView.findViewById(R.id.textView1);

        final EditText userInput = (EditText)promptsView.findViewById(R.id.editTextDialogUserInput);

        ImageView img = (ImageView)promptsView.findViewById(R.id.checkCodeImg);

        showMsg.setText(msg);

        userInput.setRawInputType(inputType);

        img.setImageBitmap(bm);

        alertDialogBuilder
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // With a null callback the trimmed text replaces the Button's
                                // text.
                                String result = userInput.getText().toString().trim();
                                if( callback != null)
                                    callback.inputCompletion(b, result);
                                else
                                    b.setText(result);

                            }
                        });

        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(userInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        userInput.requestFocus();

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    /**
     * v is the DatePicker; the strings follow the BirthdayCallback layout, except that display and
     * twDisplay end with a weekday taken from CommandPool.weekday.
     */
    public interface DateCallback{    public void inputCompletion(View v, String result, String display, String twDate, String twDisplay); }
    /**
     * No view is passed; the four strings follow the same formats as BirthdayCallback.
     */
    public interface BirthdayTWCallback{   public void inputCompletion(String result, String display, String twDate, String twDisplay);  }

}
