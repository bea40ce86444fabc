/*
 * Static helpers shared by the activities: a UI-thread alert dialog, validators for phone numbers,
 * Taiwanese ID-style numbers and email addresses, date helpers that compare today's date or pack
 * it into integers, a bitmap scaler, and resource lookups by name. The methods keep no shared
 * state. getRemindNowDayTime builds on isToday, and both getThemeResId overloads build on getResId
 * by first reading a string or string-array resource whose value names the final resource.
 */
package com.dradetor.mobile.external.module.library.common;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonFunction {
    /**
     * The context must be a CommonFunctionCallBackActivity, or the cast throws ClassCastException.
     * Posting through runOnUiThread lets callers on background threads show the dialog. The single
     * neutral button has an empty listener, so tapping it only closes the dialog.
     */
    public static void showAlertDialog(final Context parantFunction, final String title, final String message) {
        ((CommonFunctionCallBackActivity) parantFunction).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder popDialog = new AlertDialog.Builder(parantFunction);
                popDialog.setTitle(title)
                        .setMessage(message)
                        .setNeutralButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface v, int which) {

                            }
                        })
                        .show()
                ;
            }
        });
    }

    public static boolean isValidMSISDN(String msisdn) {
        // Hyphens are removed first, so grouped input such as 4-3-3 digits counts as 10 digits.
        // What remains must be an optional leading + or - followed by 10 to 12 digits; 9 or 13
        // digits fail. A null argument throws NullPointerException here.
        msisdn = msisdn.replaceAll("-", "");
        Pattern pattern = Pattern.compile("[+-]?\\d{10,12}");
        Matcher matcher = pattern.matcher(msisdn);
        return matcher.matches();
    }
    public static boolean isValidTWPID(String idStr) {
        // Accepts one letter from the custom order string, then a 1 or 2, then eight digits. Only
        // the matching uses the uppercased copy; the later digit reads use the original string,
        // which gives the same result because digits have no case.
        Pattern pattern = Pattern.compile("[ABCDEFGHJKLMNPQRSTUVXYWZIO][12]\\d{8}");
        Matcher matcher = pattern.matcher(idStr.toUpperCase());
        boolean regexCheck = matcher.matches();
        if (regexCheck) {
            // 第1碼依字母順序換算成10~35
            int alpha = "ABCDEFGHJKLMNPQRSTUVXYWZIO".indexOf(idStr.toUpperCase().charAt(0)) + 10;
            // The two-digit letter value contributes its tens digit plus nine times its units
            // digit. For 'A', index 0 gives alpha 10, so the contribution is 1 + 0*9 = 1.
            int checkSum = alpha / 10 + alpha % 10 * 9;
            // Digits 1 to 8 get weights 8 down to 1, and the check digit gets weight 1; the number
            // is valid when the total is a multiple of 10. For A123456789 the total is 1 +
            // (8+14+18+20+20+18+14+8) + 9 = 130, so it passes.
            for (int i = 1, j = 8; i <= 8; i++, j--) {
                checkSum += (idStr.charAt(i) - '0') * j;
            }
            checkSum += idStr.charAt(9) - '0';
            if (checkSum % 10 == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries two layouts and returns true if either one's check digit matches: a letter, a 1 or 2,
     * then 8 digits; or two letters (the second A to D), then 8 digits. The layouts differ in the
     * second character (digit versus letter), so at most one of them can match a given input.
     */
    public static boolean isValidIDorRCNumber(String idStr) {
        if (idStr == null || "".equals(idStr)) {
            return false;
        }
        // codes is sorted A to Z, which Arrays.binarySearch requires. Each table below is indexed
        // by a letter's position in codes, and the regexes guarantee the letter is present, so the
        // index is never negative.
        char [] codes = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S'
                ,'T','U','V','W','X','Y','Z'};
        int [] codeValueSingle = {1, 10, 19, 28, 37, 46, 55, 64, 39, 73, 82, 2, 11, 20, 48, 29, 38,
                47, 56, 65, 74, 83, 21, 3, 12,30};
        int [] codeValueFirst = {1,10,9,8,7,6,5,4,9,3,2,2,11,10,8,9,8,7,6,5,4,3,11,3,12,10};
        int [] codeValueSecond = {0,8,6,4,2,0,8,6,2,4,2,0,8,6,0,4,2,0,8,6,4,2,6,0,8,4};
        idStr = idStr.toUpperCase();
        char [] idChar = idStr.toCharArray();
        int total;

        Pattern p=null;
        Matcher m=null;
        boolean b=false;
        // 檢查基本規則：身分證字號第一碼為A至Z的大寫英文, 第二碼為1（男性）或2（女性）
        p = Pattern.compile("[A-Z]{1}[1-2]{1}[0-9]{8}");
        m=p.matcher(idStr);
        b = m.matches();
        if(b){
            // The expected check digit is (10 - total % 10) % 10, so a total ending in 0 expects 0
            // rather than 10, and one ending in 1 expects 9. For A123456789 the table gives 1 and
            // the digits add 120, so the total is 121 and the expected digit is 9, matching the
            // last character.
            total = codeValueSingle[(Arrays.binarySearch(codes, idChar[0]))];//第1碼換算後的加權值
            //其他碼第1~8碼值的加權總和加到上方total
            for(int i = 1,j = 8;i<=8;i++,j--){
                total += Character.digit(idChar[i],10) * j;
            }
            //擷取個位數
            int idcode = ( 10- (total % 10))%10;
            //將驗證碼與個位數相比較
            if(idcode == Character.digit(idChar[9],10)){
                return true;
            }
        }

        p = Pattern.compile("[A-Z]{1}[A-D]{1}[0-9]{8}");
        m=p.matcher(idStr);
        b=m.matches();
        if(b){
            // Second layout: the first and second letters each take a value from their own table,
            // digits 2 to 8 take weights 7 down to 1, and the same modulo rule gives the expected
            // check digit.
            total = codeValueFirst[(Arrays.binarySearch(codes, idChar[0]))]+
                    codeValueSecond[(Arrays.binarySearch(codes, idChar[1]))];//第1、2碼換算後的加權值
            //其他碼第2~8碼值的加權總和加到上方total
            for(int i = 2,j = 7;i<=8;i++,j--){
                total += Character.digit(idChar[i],10) * j;
            }
            //擷取個位數
            int idcode = ( 10- (total % 10))%10;
            //將驗證碼與個位數相比較
            if(idcode == Character.digit(idChar[9],10)){
                return true;
            }
        }
        return false;
    }

    public static boolean isValidEmail(CharSequence email) {
        // TextUtils.isEmpty is true for null as well as an empty string, so null input returns
        // false before Android's address pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
    /**
     * Packs the current date as year*10000 + month*100 + day, shifting Calendar's zero-based month
     * to 1-12. Month 3, day 7 adds 307 to year*10000.
     */
    public static int getTodayDay() {
        Calendar c = Calendar.getInstance(Locale.TAIWAN);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        return year*10000+month * 100+day;
    }
    public static boolean isToday(int refYear, int refMonth, int refDate) {
        // Years below 1000 are taken as ROC years and shifted by 1911, so 1 becomes 1912. refMonth
        // is 1-based and is shifted down to compare with Calendar's zero-based month.
        if (refYear < 1000) {
            refYear += 1911;
        }
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        return year == refYear && month == refMonth-1 && day == refDate;
    }
    public static int getRemindNowDayTime(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Returns -1 unless the given date is today. Otherwise the current time is packed as
        // hour*100 + minute, so 13:45 gives 1345, and that value is bucketed below.
        if (CommonFunction.isToday(year, month, day)) {
            // 當日開啟
            int[] segmentTime = {600, 1200, 1700, 2200};
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int min = c.get(Calendar.MINUTE);
            int nowTime = hour * 100 + min;
            int section = 0;
            // The first test sets 0 or the default 2, and the later tests override it. 0600-1159
            // gives 0, 1200-1659 gives 1, and 2201 onward gives 3. Everything else gives 2,
            // including times before 0600 and 1700 through exactly 2200.
            if (nowTime >= segmentTime[0] && nowTime < segmentTime[1])
                section = 0;
            else
                section = 2;
            if (nowTime >= segmentTime[1] && nowTime < segmentTime[2])
                section = 1;
            if (nowTime > segmentTime[3])
                section = 3;

            return section;
        } else
            return -1;

    }
    /**
     * The parameters are height first, then width. Each axis is scaled on its own, so a 200x100
     * source with newWidth 100 and newHeight 50 scales both axes by 0.5. The final false turns off
     * bilinear filtering.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // RECREATE THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }

    public static int getResId(Context context, String ResIdName, String defType) {
        // getIdentifier returns 0 when the app's package has no resource of that name and type.
        return context.getResources().getIdentifier(ResIdName , defType, context.getPackageName());
    }
    public static int getThemeResId(Context context, String ResIdName, String defType) {
        // Two-step lookup: the string resource named ResIdName holds the name of the real
        // resource, which is then resolved with defType. If that string resource is missing,
        // getString(0) throws Resources.NotFoundException.
        return getResId(context,context.getString(getResId(context,ResIdName,"string")) ,defType);
    }
    public static int getThemeResId(Context context, String ResIdName, String defType, int arrayIndex) {
        // Same indirection through a string-array: the element at arrayIndex names the final
        // resource. An index outside the array throws ArrayIndexOutOfBoundsException.
        return getResId(context,context.getResources().getStringArray(getResId(context,ResIdName,"array") )[arrayIndex] ,defType);
    }
}
