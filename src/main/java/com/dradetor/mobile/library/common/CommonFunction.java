/*
 * Gathers helpers used across the app's screens: network availability checks, image download and
 * scaling into an ImageView, gzip plus Base64 string packing, decoding of decimal HTML character
 * references, validation of phone numbers, email addresses and two ID number formats, date
 * formatting, phone-call and alert dialogs, asset reading and member module setup. Instance
 * methods work on the context given at construction or by changeParentFunction, and isNetworkON
 * stores the latest wifi and mobile NetworkInfo in fields for the getters. Static methods share no
 * state. The download methods use HttpURLConnection synchronously, so they block the calling
 * thread until the server answers or the request fails.
 */
package com.dradetor.mobile.library.common;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.dradetor.mobile.external.module.member.tool.MemberConfigItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import com.dradetor.mobile.library.network.ServerSetting;

public class CommonFunction {

    /**
     * Context used for system services and the logging helper; changeParentFunction replaces it
     * together with tagName.
     */
    private Context context;
    private String tagName;
    /**
     * Results of the latest isNetworkON call; they are null before the first call or when the
     * device lacks that radio.
     */
    private NetworkInfo wifiInfo, mobileInfo;
    /**
     * Chooses the log tag in nslog: its simple class name when set, a fixed tag while null.
     */
    CommonFunctionCallBack parentFunction;
    boolean doSomething;

    public CommonFunction(String tagName, Context context){
        this.context = context;
        this.tagName = tagName;
    }

    /**
     * Points the same instance at a new context and tag, as the constructor does, so later
     * instance calls use the new context.
     */
    public void changeParentFunction(String tagName, Context context){
        this.context = context;
        this.tagName = tagName;
    }

    /**
     * Starts the helper's logging session for the current context with the given key; stopLog ends
     * it.
     */
    public void startLog(String theKey){
        FlurryHelper.startLoging(context, theKey);
    }

    public void stopLog(){
        FlurryHelper.stopLoging(context);
    }

    public void setWifiInfo(NetworkInfo wifiInfo){
        this.wifiInfo = wifiInfo;
    }

    public NetworkInfo getWifiInfo(){
        return this.wifiInfo;
    }

    public void setMobileInfo(NetworkInfo mobileInfo){
        this.mobileInfo = mobileInfo;
    }

    public NetworkInfo getMobileInfo(){
        return this.mobileInfo;
    }

    /**
     * Queries the connectivity service on every call and stores both results in the fields first,
     * so the getters reflect the latest check; available means a connection is possible, not that
     * one is established.
     */
    public Boolean isNetworkON(){
        ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.setWifiInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        this.setMobileInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
        // Devices without a given radio report null for that network type
        return (this.getWifiInfo() != null && this.getWifiInfo().isAvailable())
                || (this.getMobileInfo() != null && this.getMobileInfo().isAvailable());
    }

    /**
     * Downloads an image with a GET request and shows it scaled to intViewWidth; only a 200
     * response is read, and any other status, a decode failure or an I/O error leaves the
     * ImageView unchanged, with errors printed and not rethrown.
     */
    public void LoadImageFromWeb(String fullUrl, ImageView imageView, int intViewWidth)
    {
        try
        {
            String[] theString = fullUrl.split("/");
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < theString.length; i++) {
                if(theString[i].getBytes().length == theString[i].length()){
                    stringBuilder.append(theString[i]);
                } else {
                    stringBuilder.append(URLEncoder.encode(theString[i], "UTF-8"));
                }
                if(i < theString.length -1){
                    stringBuilder.append("/");
                }
            }
            // The rebuilt address goes through ServerSetting.apply before the URL is built; a
            // malformed result lands in the MalformedURLException branch.
            URL url = new URL(ServerSetting.apply(stringBuilder.toString()));
            URLConnection conn = url.openConnection();
            // Connection setup waits at most 3000 ms; a timeout throws an IOException subclass,
            // caught below.
            conn.setConnectTimeout(3000);
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setRequestMethod("GET");
            httpConn.connect();

            if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                this.nslog(stringBuilder.toString());
                InputStream inputStream = httpConn.getInputStream();
                byte[] byteArray = getBytes(inputStream);
                // decodeByteArray returns null for data that is not a decodable image, which is
                // logged instead of shown.
                Bitmap bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                inputStream.close();
                if (bmp != null) {
                    imageView.setImageBitmap(getResizedBitmap(bmp, intViewWidth));
                } else {
                    this.nslog("Decode error");
                }
            }
        }
        catch (MalformedURLException e)
        {
            System.out.println(e);
            e.printStackTrace();
        }
        catch (IOException e)
        {
            System.out.println(e);
            e.printStackTrace();
        }
    }

    /**
     * Reads the stream to its end in 1024-byte chunks and returns all bytes; closing the stream is
     * left to the caller.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException
    {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1)
        {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Both factors come from the width, so the image is scaled uniformly to the target width and
     * keeps its aspect ratio: an 800x600 bitmap with intViewWidth 400 gets factor 0.5 and becomes
     * 400x300.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int intViewWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) intViewWidth) / width;
        float scaleHeight = ((float) intViewWidth) / width;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);
        // Requests a garbage collection before the scaled copy is allocated; the runtime may
        // ignore the request.
        System.gc();
        // Filtering is off, so scaled pixels are not smoothed.
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
                matrix, false);
        return resizedBitmap;
    }

    /**
     * Gzips the string's bytes in the platform default charset and returns them as Base64 with
     * flag 0 (DEFAULT), which inserts line breaks; decompress reverses it. The input length only
     * sets the buffer's starting capacity, and a null input throws NullPointerException.
     */
    public static String compress(String str) throws IOException
    {
        String output;
        byte[] bytOutput;
        int length = str.length();
        ByteArrayOutputStream out = new ByteArrayOutputStream(length);
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes());
        gzip.close();
        bytOutput = out.toByteArray();
        out.close();
        output = Base64.encodeToString(bytOutput,0);
        return output;
    }

    /**
     * Reverses compress: Base64 decoding with the same flag, gunzip, then UTF-8 decoding. Text
     * that is not valid Base64 throws IllegalArgumentException, and bytes without a gzip header
     * throw a ZipException, an IOException.
     */
    public static String decompress(String str) throws IOException
    {
        byte[] bytInput;
        String output;
        bytInput = Base64.decode(str, 0);
        ByteArrayInputStream in = new ByteArrayInputStream(bytInput);
        GZIPInputStream gzip = new GZIPInputStream(in);
        BufferedReader bf = new BufferedReader(new InputStreamReader(gzip, StandardCharsets.UTF_8));
        String outStr = "";
        char[] chunk = new char[1024];
        int count;
        // The text is read in chunks, so line endings are kept exactly as they were.
        while ((count=bf.read(chunk))!=-1) {
            outStr += new String(chunk, 0, count);
        }
        output = outStr;
        // Closing the reader also closes the wrapped streams, so the later close calls have no
        // further effect.
        bf.close();
        gzip.close();
        in.close();
        return output;
    }

    /**
     * Reads the whole stream, closes it and decodes the bytes with the named charset; an unknown
     * charset name throws UnsupportedEncodingException, an IOException.
     */
    private static String getStringFromInputStream(InputStream stream, String idEncoding)
            throws IOException {
        int n = 0;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream writer = new ByteArrayOutputStream();
        while (-1 != (n = stream.read(buffer))) writer.write(buffer, 0, n);
        stream.close();
        String str = writer.toString(idEncoding);
        writer.close();
        return str;
    }

    /**
     * Trace for "x&#26085;y": pre is "x" and the tail "y"; 26085 is hex "65e5", len 2, so j starts
     * at 3 and bytes 0x65 and 0xe5 go to indices 2 and 3, decoding as U+65E5 between "x" and "y".
     */
    public static String htmlUnicodeToJavaUnicode(String str) {
        StringBuffer sb = new StringBuffer();
        // Only decimal references such as "&#26085;" are handled; the tail after ";" is converted
        // recursively, one reference per call.
        int first = str.indexOf("&#");
        // The ";" is searched only after the "&#", so an earlier ";" is ignored; with no "&#" the
        // result is unused.
        int last = str.indexOf(";", first + 2);
        if (first >= 0 && last >= 0) {
            String pre = str.substring(0, first);
            String last1 = str.substring(last + 1);
            // A non-numeric or hexadecimal body such as "&#x41;" makes parseInt throw
            // NumberFormatException, which is not caught here.
            String hex = Integer.toHexString(Integer.parseInt(str.substring(first + 2, last)));
            // Odd-length hex gets a leading zero so it splits into whole bytes, e.g. 9 gives "9",
            // which becomes "09".
            if (hex.length() % 2 != 0) hex = "0" + hex;
            int len = hex.length() / 2;
            byte[] encoded = new byte[4];
            // The four bytes hold the code point right-aligned and decode as one big-endian
            // UTF-32 value.
            encoded[0] = (byte) 0x00;
            encoded[1] = (byte) 0x00;
            encoded[2] = (byte) 0x00;
            encoded[3] = (byte) 0x00;
            // Writing ends at index 3, so code points of up to four bytes fit the array.
            for (int i = 0, j = 5 - len; i < hex.length(); i = i + 2, j++) {
                encoded[j - 1] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
            }
            // The catch also takes runtime exceptions, so a bad reference later in the string,
            // thrown inside the recursive call, is caught at this level: what was appended stays
            // and the raw tail is added, e.g. "&#65;&#x41;" gives "A&#x41;". Only a bad first
            // reference reaches the caller.
            try {
                sb.append(pre)
                        .append(new String(encoded, "UTF-32BE"))
                        .append(htmlUnicodeToJavaUnicode(last1));
            } catch (Exception e) { sb.append(last1); }
        } else {
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * Fetches the address after ServerSetting.apply and decodes the body straight from the stream
     * without checking the status; an error status makes getInputStream throw an IOException,
     * which is printed. An undecodable body sets a null bitmap, clearing the view.
     */
    public void downloadFile(String fileUrl, ImageView imageViewer) {
        URL myFileUrl =null;
        try {
            myFileUrl= new URL(ServerSetting.apply(fileUrl));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        try {
            HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            imageViewer.setImageBitmap(BitmapFactory.decodeStream(is));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same download as the two-argument overload, also returning a Set-Cookie value; the result is
     * an empty string when the URL is malformed, no such header exists or the connection fails
     * before headers are read.
     */
    public String downloadFile(String fileUrl, ImageView imageViewer, String cookieName) {
        URL myFileUrl =null;
        String cookie = "";
        try {
            myFileUrl= new URL(ServerSetting.apply(fileUrl));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return cookie;
        }
        try {
            HttpURLConnection conn= (HttpURLConnection)myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // Headers are walked by index; getHeaderFieldKey gives null for an entry without a
            // key, such as the status line, which the null check skips.
            for (int i=0;i<conn.getHeaderFields().size();i++) {
                String keyStr = conn.getHeaderFieldKey(i);
                String valueStr = conn.getHeaderField(i);
                if (keyStr != null){
                    // The key match ignores case; with several cookies only the last one is
                    // returned.
                    if (keyStr.equalsIgnoreCase("set-cookie")){
                        cookie = valueStr;
                    }
                }
            }
            imageViewer.setImageBitmap(BitmapFactory.decodeStream(is));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cookie;
    }

    /**
     * Writes fileData to the files directory's "doctor" subfolder, replacing any existing content;
     * that folder is not created here, so if it is missing FileWriter throws and the error is only
     * printed.
     */
    public void saveFile(String fileName, String fileData, CommonFunctionCallBackActivity parentActivity) {
        try {
            String dir = parentActivity.getFilesDir() + "/doctor/";
            String finalPath = dir + fileName;
            File outFile = new File(finalPath);
            FileWriter outFw = new FileWriter(outFile);
            outFw.append(fileData);
            outFw.flush();
            outFw.close();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * Null messages are dropped; the tag is "Kxqiu+" plus the simple class name of parentFunction,
     * or "unknow" while it is null.
     */
    public void nslog(String message) {
        if (message !=null){
            if (parentFunction==null) {
                Log.d("unknow",message);
            } else {
                Log.d("Kxqiu+" + parentFunction.getClass().getSimpleName(),message);
            }
        }
    }

    /**
     * Builds and shows the dialog on the UI thread, so it may be called from a worker thread;
     * context must be an Activity or the cast throws ClassCastException. The single neutral button
     * only closes the dialog.
     */
    public static void showAlertDialog(Context context, String theTitle, String theMessage){
        final Context theContext = context;
        final String title = theTitle;
        final String message = theMessage;
        ((Activity)(theContext)).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialog = new AlertDialog.Builder(theContext);
                dialog.setTitle(title);
                dialog.setMessage(message);
                dialog.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) { }
                });
                dialog.show();
            }
        });
    }

    /**
     * 是否為有效的手機號碼
     */
    public boolean isValidMSISDN(String mobiles){
        // All hyphens go first, so "0912-345-678" becomes "0912345678", ten digits, and matches;
        // spaces or parentheses stay and make the match fail, and of the two signs only "+" can
        // survive. A null input throws NullPointerException.
        mobiles = mobiles.replaceAll("-", "");
        Pattern re = Pattern.compile("[+-]?\\d{10,12}");
        Matcher matcher = re.matcher(mobiles);
        return matcher.matches();
    }

    public static boolean isValidTWPID(String theTWPID){
        // It doesn't check idNumber is birthday
        Pattern re = Pattern.compile("[ABCDEFGHJKLMNPQRSTUVXYWZIO][12][0-9]{8}");
        // The pattern is matched against the upper-cased input so a lower-case first letter
        // passes; the digits are read from the original string, which upper-casing does not
        // change.
        Matcher matcher = re.matcher(theTWPID.toUpperCase());
        if (matcher.matches()) {
            final String letter = "ABCDEFGHJKLMNPQRSTUVXYWZIO";
            // The letter's position in this string plus 10 gives 10 for A up to 35 for O; its tens
            // digit counts once, its units digit nine times. Trace for A123456789: 10 gives 1 + 0,
            // digits weighted 8 down to 1 add 120, the last digit adds 9, total 130, divisible by
            // 10, so it is valid.
            int firstNumber = letter.indexOf(theTWPID.toUpperCase().charAt(0)) + 10;
            int A = firstNumber / 10;
            int B = firstNumber % 10 * 9;
            int C = (theTWPID.charAt(1) - '0') * 8;
            int D = (theTWPID.charAt(2) - '0') * 7;
            int E = (theTWPID.charAt(3) - '0') * 6;
            int F = (theTWPID.charAt(4) - '0') * 5;
            int G = (theTWPID.charAt(5) - '0') * 4;
            int H = (theTWPID.charAt(6) - '0') * 3;
            int I = (theTWPID.charAt(7) - '0') * 2;
            int J = (theTWPID.charAt(8) - '0') * 1;
            int notTen = theTWPID.charAt(9) - '0';
            int totalNumber = A+B+C+D+E+F+G+H+I+J+notTen;
            if (totalNumber % 10 == 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts two forms, each checked by its own pattern: a letter, a 1 or 2 and eight digits
     * (Model I), or a letter, a second letter from A to D and eight digits (Model II); each letter
     * is found in the sorted C1 array by binary search, and that index picks its value in C2, C3
     * or C4.
     */
    static public boolean isValidIDorRCNumber(String theId) {

        final char[] C1 = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
                'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
                'W', 'X', 'Y', 'Z' };
        final int[] C2 = { 1, 10, 19, 28, 37, 46, 55, 64, 39, 73, 82, 2, 11,
                20, 48, 29, 38, 47, 56, 65, 74, 83, 21, 3, 12, 30 };
        final int[] C3 = { 1, 10, 9, 8, 7, 6, 5, 4, 9, 3, 2, 2, 11, 10, 8, 9,
                8, 7, 6, 5, 4, 3, 11, 3, 12, 10 };
        final int[] C4 = { 0, 8, 6, 4, 2, 0, 8, 6, 2, 4, 2, 0, 8, 6, 0, 4, 2,
                0, 8, 6, 4, 2, 6, 0, 8, 4 };
        // Null or empty input skips both checks and returns false.
        if (theId != null && !"".equals(theId)) {
            String TmpId = theId.toUpperCase();
            char[] chars = TmpId.toCharArray();
            if (TmpId.matches("[A-Z]{1}[1-2]{1}[0-9]{8}")) {
                // Model I
                int sum = C2[Arrays.binarySearch(C1, chars[0])];
                int i = 8;
                for (int j = 1; j < 9; j++, i--) {
                    sum += Character.digit(chars[j], 10) * i;
                }
                // The outer % 10 maps a sum ending in 0 to check digit 0 instead of 10.
                int chksum = (10 - sum % 10) % 10;
                int value = Character.digit(chars[9], 10);
                if (chksum == value) {
                    return true;
                } else {
                }
            } else if (TmpId.matches("[A-Z]{1}[A-D]{1}[0-9]{8}")) {
                // Model II
                int sum = C3[Arrays.binarySearch(C1, chars[0])]
                        + C4[Arrays.binarySearch(C1, chars[1])];
                // Model II weighs only the digits at positions 2 to 8, from 7 down to 1, since
                // both leading letters count through the tables.
                int i = 7;
                for (int j = 2; j < 9; j++, i--) {
                    sum += Character.digit(chars[j], 10) * i;
                }
                int chksum = (10 - sum % 10) % 10;
                int value = Character.digit(chars[9], 10);
                if (chksum == value) {
                    return true;
                } else {
                }
            }
        }

        return false;
    }

    /**
     * Null or empty input returns false before the Android email pattern is applied.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * CALL_PHONE is checked before anything is shown: when granted, a non-cancelable dialog places
     * the call only on the positive button; otherwise an explanation naming the app from
     * ApplicationShare is shown through showAlertDialog, which needs an Activity context, and no
     * permission request is made.
     */
    public void callThePhone(Context context, final String telphone, final String title){
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("是否要撥打電話到" + title + "?");
            builder.setCancelable(false);
            builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + telphone));
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                    // ACTION_CALL starts the call directly and needs CALL_PHONE; without it
                    // startActivity throws SecurityException.
                    context.startActivity(callIntent);
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        } else {
            String formatString = "很抱歉，您尚未賦予本App撥打電話的權限。\n如需設定權限，請到手機內設定->應用程式->尋找\"%s\"->權限，開啟電話權限即可使用本功能";
            showAlertDialog(context, "權限不足", String.format(Locale.TAIWAN, formatString, ApplicationShare.getCommonList().getName()));
        }
    }

    public String getChtShowDate(String chtDate) {
        // chtDate must be a seven or eight digit number, e.g. 1071012 for 107/10/12
        int[] theDate = { 0, 0, 0 };
        // Any length other than 7 is read as an eight-digit date; shorter strings make substring
        // throw StringIndexOutOfBoundsException and non-digits make parseInt throw
        // NumberFormatException.
        int dateNumberLength = chtDate.length();
        int yearNumberLength = dateNumberLength == 7 ? 3 : 4;
        theDate[0] = Integer.parseInt(chtDate.substring(0, yearNumberLength));
        // A year above 1911 has 1911 subtracted: 20181012 gives 107, month 10, day 12, shown as "
        // 107年10月12日" with width padding.
        if (theDate[0] > 1911) {
            theDate[0] -= 1911;
        }
        theDate[1] = Integer.parseInt(chtDate.substring(yearNumberLength, yearNumberLength + 2));
        theDate[2] = Integer.parseInt(chtDate.substring(yearNumberLength + 2, yearNumberLength + 4));
        return String.format("%4d年%2d月%2d日", theDate[0], theDate[1], theDate[2]);
    }

    public String getShowDate(String chtDate) {
        // chtDate must be a seven or eight digit number, e.g. 1071012 is shown as 0107/10/12
        int[] theDate = { 0, 0, 0 };
        int dateNumberLength = chtDate.length();
        int yearNumberLength = dateNumberLength == 7 ? 3 : 4;
        // Unlike getChtShowDate, the year is not shifted, so 20181012 becomes "2018/10/12".
        theDate[0] = Integer.parseInt(chtDate.substring(0, yearNumberLength));
        theDate[1] = Integer.parseInt(chtDate.substring(yearNumberLength, yearNumberLength + 2));
        theDate[2] = Integer.parseInt(chtDate.substring(yearNumberLength + 2, yearNumberLength + 4));
        return String.format("%04d/%02d/%02d", theDate[0], theDate[1], theDate[2]);
    }

    public int isNumeric(String theString){
        // Outer whitespace and any inner line breaks or tabs are removed before parsing, so "1\n2"
        // is read as 12.
        String theStr = theString.trim();
        theStr = theStr.replaceAll("\n","");
        theStr = theStr.replaceAll("\r","");
        theStr = theStr.replaceAll("\t","");
        NumberFormat formatter = NumberFormat.getInstance();
        ParsePosition pos = new ParsePosition(0);
        // Parsing uses the default locale, so grouping separators such as "1,234" can pass this
        // check; parseInt then rejects them and -1 is returned, which cannot be told apart from a
        // real input of -1.
        formatter.parse(theStr, pos);
        // The formatter must consume the whole string: "12abc" stops at index 2 and gives -1. An
        // empty or blank input passes with index 0, then fails parseInt and also gives -1.
        if (theStr.length() == pos.getIndex()){
            try {
                return Integer.parseInt(theStr);
            } catch (NumberFormatException e) {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns the asset text with line breaks removed, since readLine strips them and lines are
     * joined directly; on any error the text read so far, possibly empty, is returned.
     */
    public static String loadStringFromAssets(final Context context, final String filename) {
        StringBuilder result = new StringBuilder();
        try {
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename), StandardCharsets.UTF_8));
            String line;
            while((line = bufReader.readLine())!=null){
                result.append(line);
            }
            bufReader.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Indexes 0 to 2 pick the id C, Y or H and the theme index, and all three pick the same URL;
     * the item is set up before the callback is added. An index of 3 or more returns false without
     * touching MemberManager, and a negative one throws ArrayIndexOutOfBoundsException.
     */
    public static boolean  memberManagerConfig(Context theContext, int nWebInfoIndex, String keyCode, boolean hiddenRetBtn, MemberManager.MemberManagerCallback settingCallback){
        int fhcCount = 3;
        String[] FhcId = new String[] {"C", "Y", "H"};
        String[] FhcUrl = new String[] {
                ApplicationShare.getCommonList().baseUrL + "/fromAPP",
                ApplicationShare.getCommonList().baseUrL + "/fromAPP",
                ApplicationShare.getCommonList().baseUrL + "/fromAPP"
        };
        if (nWebInfoIndex < fhcCount){
            MemberConfigItem mci = new MemberConfigItem();
            mci.setContext(theContext);
            mci.setToken(keyCode);
            mci.setFhcId(FhcId[nWebInfoIndex]);
            mci.setFhcUrl(FhcUrl[nWebInfoIndex]);
            mci.setThemeIndex(nWebInfoIndex);
            mci.setHiddenRetBtn(hiddenRetBtn);
            MemberManager.getInstance().setup( mci );
            MemberManager.getInstance().addCallback(settingCallback);
            return true;
        } else {
            return false;
        }
    }
}
