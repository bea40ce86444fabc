/*
 * Builds input dialogs for forms: text and number entry, a code-entry dialog showing an image, and
 * date pickers that report a chosen date in both Gregorian form and ROC form (year minus 1911).
 * Each dialog either passes the result to a caller-supplied callback or, when the callback is
 * null, writes a display string into the button that opened it. The public text and number entry
 * points all go through one private inputDataDialog. The birthday pickers first parse the button's
 * current text, so the dialog reopens on the date chosen last time.
 */
package com.dradetor.mobile.external.module.library.common;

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

import com.dradetor.mobile.utils.R;
import com.dradetor.mobile.utils.picker.FMBirthdayPickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class InputHelper {
    /**
     * Indexed directly by Calendar.DAY_OF_WEEK, which runs from SUNDAY = 1 to SATURDAY = 7. Slot 0
     * is padding, and slots 1-7 give the weekday name appended in getBookingDate.
     */
    private static final String[] Weekday = {
            "",
            "星期日",
            "星期一",
            "星期二",
            "星期三",
            "星期四",
            "星期五",
            "星期六",
            "星期日"};
    /**
     * Holder idiom: the instance is created the first time getInstance touches this class, and JVM
     * class initialization makes that happen once, even across threads.
     */
    private static class InputHelperHolder {
        private static final InputHelper instance = new InputHelper();
    }

    private InputHelper() {}

    public static InputHelper getInstance() {
        return InputHelperHolder.instance;
    }

    /**
     * Receives the trimmed text together with the button that opened the dialog.
     */
    public interface Callback {
        void inputCompletion(Button view, String value);
    }

    /**
     * The four strings are, in order: yyyyMMdd, a Gregorian display string, a zero-padded ROC
     * yyyMMdd, and an ROC display string. getBookingDate also appends the weekday to both display
     * strings.
     */
    public interface DateCallback {
        void inputCompletion(View view,
                             String birthday,
                             String birthdayDisplay,
                             String birthdayTWID,
                             String birthdayTWDisplay);
    }
    /**
     * Same four strings as DateCallback, delivered by getBirthday along with the DatePicker.
     */
    public interface BirthdayCallback {
        void inputCompletion(View view,
                             String birthday,
                             String birthdayDisplay,
                             String birthdayTWID,
                             String birthdayTWDisplay);
    }
    /**
     * Same four strings without a view, delivered by getBirthdayTW.
     */
    public interface BirthdayTWCallback {
        void inputCompletion(String birthday,
                             String birthdayDisplay,
                             String birthdayTWID,
                             String birthdayTWDisplay);
    }
    /**
     * Chooses whether button text is read and written in Gregorian (Normal) or ROC (TW) form.
     */
    public enum InputHelperDateDisplayType {
        Normal, TW
    }

    /**
     * Numeric keyboard with a length cap; the field starts empty.
     */
    public void inputNumber (Context context,
                             Button buttonView,
                             String textViewStr,
                             int lenghtlimit,
                             Callback callback) {
        InputHelper.this.inputDataDialog(
                context,
                buttonView,
                InputType.TYPE_CLASS_NUMBER,
                new InputFilter[] {new InputFilter.LengthFilter(lenghtlimit)},
                textViewStr,
                callback);
    }

    /**
     * Like the overload above, but prefilled with defaultWord, which the length filter cuts to the
     * cap.
     */
    public void inputNumber (Context context,
                             Button buttonView,
                             String textViewStr,
                             String defaultWord,
                             int lenghtlimit,
                             Callback callback) {
        InputHelper.this.inputDataDialog(
                context,
                buttonView,
                InputType.TYPE_CLASS_NUMBER,
                new InputFilter[] {new InputFilter.LengthFilter(lenghtlimit)},
                textViewStr,
                defaultWord,
                callback);
    }


    /**
     * Plain-text keyboard with a length cap; the field starts empty.
     */
    public void inputText (Context context,
                             Button buttonView,
                             String textViewStr,
                             int lenghtlimit,
                             Callback callback) {
        InputHelper.this.inputDataDialog(
                context,
                buttonView,
                InputType.TYPE_CLASS_TEXT,
                new InputFilter[] {new InputFilter.LengthFilter(lenghtlimit)},
                textViewStr,
                callback);
    }

    /**
     * Plain-text variant prefilled with defaultWord.
     */
    public void inputText (Context context,
                           Button buttonView,
                           String textViewStr,
                           String defaultWord,
                           int lenghtlimit,
                           Callback callback) {
        InputHelper.this.inputDataDialog(
                context,
                buttonView,
                InputType.TYPE_CLASS_TEXT,
                new InputFilter[] {new InputFilter.LengthFilter(lenghtlimit)},
                textViewStr,
                defaultWord,
                callback);
    }
    /**
     * Builds the dialog from R.layout.datainputdialog: textViewStr is the prompt, the field is
     * limited by inputFilters, and its keyboard follows inputType.
     */
    private void inputDataDialog(final Context context,
                                 final Button buttonView,
                                 final int inputType,
                                 final InputFilter[] inputFilters,
                                 final String textViewStr,
                                 final String defaultWord,
                                 final Callback callback) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setView(promptsView);
        TextView textView1 = (TextView) promptsView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        // Filters are set before setText, so the default word passes through them too; a default
        // longer than the cap is truncated.
        userInput.setFilters(inputFilters);
        // setRawInputType changes the requested keyboard without replacing how the text is
        // displayed.
        userInput.setRawInputType(inputType);
        textView1.setText(textViewStr);
        userInput.setText(defaultWord);
        // Cancel has no listener and only closes the dialog. setCancelable(false) stops back
        // presses and outside taps from closing it. On OK, the text is trimmed and goes to the
        // callback, or into buttonView when there is no callback.
        alertDialogBuilder.setNegativeButton("取消", null).setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id) {
                String textValue = userInput.getText().toString().trim();
                if (callback != null) {
                    callback.inputCompletion(buttonView , textValue);
                } else {
                    buttonView.setText(textValue);
                }
            }
        });
        // hasFocus is not checked, so the keyboard request runs on any focus change. Posting it
        // queues the request on the view instead of calling showSoftInput during the focus change
        // itself.
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userInput.post(new Runnable() {
                    @Override
                    public void run() {
                        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(userInput,InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        userInput.requestFocus();
        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }
    /**
     * Shorthand that opens the same dialog with an empty field.
     */
    private void inputDataDialog(final Context context,
                                 final Button buttonView,
                                 final int inputType,
                                 final InputFilter[] inputFilters,
                                 final String textViewStr,
                                 final Callback callback) {
        InputHelper.this.inputDataDialog(
                context,
                buttonView,
                inputType,
                inputFilters,
                textViewStr,
                "",
                callback);
    }

    /**
     * Same flow as inputDataDialog, using R.layout.checkcodeinputdialog with checkCodeImg shown.
     * It has no length filter and no Cancel button, and because it is not cancelable, OK is the
     * only way to close it.
     */
    public void inputCheckCodeDialog(final Context context,
                                     final Button buttonView,
                                     final String textViewStr,
                                     final int inputType,
                                     final Bitmap checkCodeImg,
                                     final Callback callback) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.checkcodeinputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);
        TextView textView1 = (TextView) promptsView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        ImageView imageView = (ImageView) promptsView.findViewById(R.id.checkCodeImg);

        textView1.setText(textViewStr);
        userInput.setRawInputType(inputType);
        imageView.setImageBitmap(checkCodeImg);
        alertDialogBuilder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog,int id) {
                String textValue = userInput.getText().toString().trim();
                if (callback != null) {
                    callback.inputCompletion(buttonView, textValue);
                } else {
                    buttonView.setText(textValue);
                }
          }
      });
        userInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                userInput.post(new Runnable() {
                    @Override
                    public void run() {
                        ((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(userInput,InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        userInput.requestFocus();

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();
    }

    public void getBirthday(final Context context,
                            final Button buttonView,
                            final InputHelper.InputHelperDateDisplayType displayType,
                            final BirthdayCallback callback) {
        Calendar cNow = Calendar.getInstance(Locale.TAIWAN);
        Calendar cMin = Calendar.getInstance(Locale.TAIWAN);
        // Only year, month and day are set, so cMin keeps the current time of day. Together with
        // cNow it bounds the picker from year 1912, month index 0, day 1 up to the present moment.
        cMin.set(Calendar.YEAR, 1912);
        cMin.set(Calendar.MONTH, 0);
        cMin.set(Calendar.DAY_OF_MONTH, 1);

        Calendar c = Calendar.getInstance(Locale.TAIWAN);
        // Default opening date: today's month and day, forty years back.
        int cYear = c.get(Calendar.YEAR)-40;
        int cMonth = c.get(Calendar.MONTH);
        int cDay = c.get(Calendar.DAY_OF_MONTH);
        String birthdayOriginal = buttonView.getText().toString();

        // Non-empty button text is parsed with the pattern for displayType. In TW form, a year
        // like 80 parses as plain year 80, and 1911 is added to get the Gregorian year the picker
        // needs. On a parse failure only the stack trace is printed; the forty-years-back default
        // stays because setTime is never reached.
        if (birthdayOriginal.length() != 0 ) {
            String stringFormat = InputHelperDateFormat.Date.getDescription();

            if (displayType == InputHelperDateDisplayType.TW) {
                stringFormat = InputHelperDateFormat.DateTW.getDescription();
            }
            SimpleDateFormat sdf = new SimpleDateFormat(stringFormat, Locale.TAIWAN);
            try {
                c.setTime(sdf.parse(birthdayOriginal));
                cYear = c.get(Calendar.YEAR);

                if (displayType == InputHelperDateDisplayType.TW) {
                    cYear = c.get(Calendar.YEAR)+1911;
                }
                cMonth = c.get(Calendar.MONTH);
                cDay = c.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                // Month goes from zero-based to 1-12 and is zero-padded, so month index 2 becomes
                // 03. The ROC year is year - 1911, padded to three digits, so ROC year 79 is
                // written 079 in the ID string.
                String birthday = String.format(Locale.TAIWAN, "%04d%02d%02d", year, monthOfYear+1, dayOfMonth);
                String birthdayDisplay = String.format(Locale.TAIWAN, "%d年%d月%d日", year, monthOfYear + 1, dayOfMonth);
                String birthdayTWID = String.format(Locale.TAIWAN, "%03d%02d%02d", year-1911,monthOfYear+1,dayOfMonth);
                String birthdayTWDisplay = String.format(Locale.TAIWAN, "民國%d年%d月%d日", year-1911, monthOfYear + 1, dayOfMonth);

                // The callback receives the DatePicker, not buttonView. Without a callback, the
                // button shows the Gregorian display string, replaced by the ROC one for TW. The
                // parse above reads that text back the next time the dialog opens.
                if (callback != null) {
                    callback.inputCompletion(datePicker,
                            birthday,
                            birthdayDisplay,
                            birthdayTWID,
                            birthdayTWDisplay);
                } else {
                    buttonView.setText(birthdayDisplay);
                    if (displayType == InputHelperDateDisplayType.TW) {
                        buttonView.setText(birthdayTWDisplay);
                    }
                }
            }
        }, cYear, cMonth, cDay);
        // Both bounds are passed as epoch milliseconds taken from the two calendars.
        datePickerDialog.getDatePicker().setMinDate(cMin.getTime().getTime());
        datePickerDialog.getDatePicker().setMaxDate(cNow.getTime().getTime());
        datePickerDialog.show();
    }

    /**
     * Static picker for a booking day. It opens on minDate, or on today when minDate is null, and
     * then on the date parsed from birthdayOriginal if that text is non-empty. birthdayOriginal
     * must not be null, since length() is called on it. Both display strings end with the weekday
     * name.
     */
    public static void getBookingDate(final Context context,
                                      String birthdayOriginal,
                                      final InputHelperDateDisplayType displayType,
                                      final Date minDate,
                                      final Date maxDate,
                                      final DateCallback callback) {
        Calendar c = Calendar.getInstance(Locale.TAIWAN);
        if (minDate != null) {
            c.setTime(minDate);
        }
        int cYear = c.get(Calendar.YEAR);
        int cMonth = c.get(Calendar.MONTH);
        int cDay = c.get(Calendar.DAY_OF_MONTH);


        if (birthdayOriginal.length() != 0 ) {
            String stringFormat = InputHelperDateFormat.Date.getDescription();

            if (displayType == InputHelperDateDisplayType.TW) {
                stringFormat = InputHelperDateFormat.DateTW.getDescription();
            }
            SimpleDateFormat sdf = new SimpleDateFormat(stringFormat, Locale.TAIWAN);
            try {
                c.setTime(sdf.parse(birthdayOriginal));
                cYear = c.get(Calendar.YEAR);

                if (displayType == InputHelperDateDisplayType.TW) {
                    cYear = c.get(Calendar.YEAR)+1911;
                }
                cMonth = c.get(Calendar.MONTH);
                cDay = c.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                // A fresh Calendar set to the picked day supplies DAY_OF_WEEK (1-7) as the index
                // into Weekday.
                Calendar c = Calendar.getInstance();
                c.set(year, monthOfYear, dayOfMonth);

                String birthday = String.format(Locale.TAIWAN, "%04d%02d%02d", year, monthOfYear+1, dayOfMonth);
                String birthdayDisplay = String.format(Locale.TAIWAN, "%d年%d月%d日%s", year, monthOfYear + 1, dayOfMonth,Weekday[c.get(Calendar.DAY_OF_WEEK)]);
                String birthdayTWID = String.format(Locale.TAIWAN, "%03d%02d%02d", year-1911,monthOfYear+1,dayOfMonth);
                String birthdayTWDisplay = String.format(Locale.TAIWAN, "民國%d年%d月%d日%s", year-1911, monthOfYear + 1, dayOfMonth,Weekday[c.get(Calendar.DAY_OF_WEEK)]);

                // With a null callback the picked date is dropped, because this method has no
                // button to write into.
                if (callback != null) {
                    callback.inputCompletion(datePicker,
                            birthday,
                            birthdayDisplay,
                            birthdayTWID,
                            birthdayTWDisplay);
                }
            }
        }, cYear, cMonth, cDay);
        // Each bound is optional; a null leaves the picker's own default on that side.
        if (minDate != null) {
            datePickerDialog.getDatePicker().setMinDate(minDate.getTime());
        }

        if (maxDate != null) {
            datePickerDialog.getDatePicker().setMaxDate(maxDate.getTime());
        }

        datePickerDialog.show();
    }


    /**
     * ROC-only birthday picker. The listener's year is an ROC year, as shown by the 1911 added for
     * the Gregorian strings in onDateSet.
     */
    public static void getBirthdayTW(final Context context,
                                     final Button buttonView,
                                     final BirthdayTWCallback callback) {
        Calendar c = Calendar.getInstance(Locale.TAIWAN);
        // 1951 is 1911 + 40, so the default is today's month and day forty years back, counted in
        // ROC years.
        int cYear = c.get(Calendar.YEAR)-1951;
        int cMonth = c.get(Calendar.MONTH);
        int cDay = c.get(Calendar.DAY_OF_MONTH);

        String birthdayOriginal = buttonView.getText().toString();

        if (birthdayOriginal.length() != 0 ) {
            // Splits the button text on 民國, 年, 月 and 日, so it must have exactly the 民國N年N月N日 shape
            // written below. Other non-empty text throws ArrayIndexOutOfBoundsException or
            // NumberFormatException, which are not caught here. The parts become a Gregorian
            // yyyyMMdd string, which is parsed, and the year is then converted back to ROC.
            int tempYear = Integer.parseInt(birthdayOriginal.split("年")[0].split("民國")[1]);
            int tempMonth = Integer.parseInt(birthdayOriginal.split("月")[0].split("年")[1]);
            int tempDay = Integer.parseInt(birthdayOriginal.split("日")[0].split("月")[1]);

            String birthday = String.format(Locale.TAIWAN, "%04d%02d%02d", tempYear+1911, tempMonth, tempDay);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.TAIWAN);
            try {
                c.setTime(sdf.parse(birthday));
                cYear = c.get(Calendar.YEAR)-1911;

                cMonth = c.get(Calendar.MONTH);
                cDay = c.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        FMBirthdayPickerDialog datePickerDialog = new FMBirthdayPickerDialog(context, new FMBirthdayPickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(FMBirthdayPickerDialog datePicker, int year, int monthOfYear, int dayOfMonth) {

                // The Gregorian strings add 1911 to the ROC year, and the ROC ID pads it to three
                // digits. Without a callback, the button gets the ROC display string, which the
                // split parse above can read back.
                String birthday = String.format(Locale.TAIWAN, "%04d%02d%02d", year+1911, monthOfYear+1, dayOfMonth);
                String birthdayDisplay = String.format(Locale.TAIWAN, "%d年%d月%d日", year+1911, monthOfYear + 1, dayOfMonth);
                String birthdayTWID = String.format(Locale.TAIWAN, "%03d%02d%02d", year,monthOfYear+1,dayOfMonth);
                String birthdayTWDisplay = String.format(Locale.TAIWAN, "民國%d年%d月%d日", year, monthOfYear + 1, dayOfMonth);

                if (callback != null) {
                    callback.inputCompletion(birthday,
                            birthdayDisplay,
                            birthdayTWID,
                            birthdayTWDisplay);
                } else {
                    buttonView.setText(birthdayTWDisplay);
                }
            }
        }, cYear, cMonth, cDay);
        datePickerDialog.show();
    }


    /**
     * SimpleDateFormat patterns matching the display strings the pickers write. Chinese characters
     * are not pattern letters, so they match literally without quoting. With yyy, an ROC year such
     * as 79 parses as that plain year number, which is why callers add 1911.
     */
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
                return "民國yyy年MM月dd日";
            }
        }
        ;

        public abstract String getDescription();
    }
}
