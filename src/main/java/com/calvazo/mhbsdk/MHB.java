/*
 * Entry point of an SDK that, from an Activity, builds a shared parameter map of app and device
 * identifiers and runs two gated flows, startProc and fetchData. Each flow refuses rooted or
 * emulated devices, resets shared static state, shows a progress dialog and sends two POST
 * requests back to back (requestAuth and requestVerify). Both listeners report to processResponse,
 * where a countdown in state lets only the second reply continue. For a fetch, processResponse
 * then sends a stored per-certificate token, writes the returned Base64 file into the app's files
 * directory, and sends one more request before handing a stream to FetchDataCallback. configure
 * must run first, since it creates the instance and fills the params map that every request
 * copies.
 */
package com.calvazo.mhbsdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import com.selvarel.core.BitShuffle;
import com.guardsquare.dexguard.runtime.detection.EmulatorDetector;
import com.guardsquare.dexguard.runtime.detection.RootDetector;
import com.calvazo.mhbsdk.api.ApiRequest;
import com.calvazo.mhbsdk.api.StringDecoder;
import com.calvazo.mhbsdk.network.NetworkUtil;
import com.calvazo.mhbsdk.security.CryptoUtil;
import com.calvazo.mhbsdk.security.PasswordMasker;
import com.calvazo.mhbsdk.security.SdkPreferences;
import com.calvazo.mhbsdk.security.TimeUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class MHB {
    public static String sessionKey = "";
    /**
     * Countdown of outstanding replies from the paired requests: set to 2 before each flow and
     * decremented in processResponse, so the follow-up step runs once, when it reaches 0.
     */
    private static int state = 2;
    public static String appSecret;
    /**
     * Base request parameters filled by configure; every request copies it into a new HashMap, so
     * per-request additions such as the app token never leak back into it.
     */
    public static HashMap<String, String> params;
    /**
     * Filled from the "sub" JSON array of a requestVerify reply, one map per array element.
     */
    public static ArrayList<HashMap<String, String>> records;
    /**
     * Seed for both the permutation and the XOR mask in decryptString.
     */
    private static long decryptKey = -6585364184078649376L;
    /**
     * Holds the most recently registered callback only, since each startProc call replaces it.
     */
    private static StartProcCallback startProcCallback;
    static FetchDataCallback fetchDataCallback;

    /**
     * Replaced by every configure call, so earlier instances keep running but are no longer
     * referenced here.
     */
    private static MHB instance;
    private ProgressDialog progressDialog;
    Context context;
    public static String baseUrl;
    /**
     * Time in milliseconds of the last accepted fetchData; null until the first one, which is
     * therefore never throttled.
     */
    private static Long lastFetchTime;

    /**
     * Failure marker shared by the request listeners: left empty when neither reply reports a
     * failure, read only once both replies have arrived.
     */
    private String pendingToken = "";

    private MHB(Context context) {
        this.context = context;
        // Preferences are initialised before configure calls SdkPreferences.getInstance().
        SdkPreferences.init(context);
        try {
            new CryptoUtil();
        } catch (Exception e) {
            e.printStackTrace();
        }
        params = new HashMap<>();
        try {
            // The dialog object is created once here and reused by showProgress and hideProgress;
            // if creation fails the field stays null, which both of them check for.
            progressDialog = ProgressDialog.show(context, "", "", true);
            progressDialog.dismiss();
        } catch (Exception e2) {
        }
    }

    public static MHB configure(Context context, String appSecret) throws Exception {
        // 本SDK僅限Android Activity(活動)類型的物件使用,所以context必須為Activity型別,否則拋出例外
        if (!(context instanceof Activity)) {
            // Rejecting non-Activity contexts here keeps the later cast in showProgress and the
            // startActivity call in processResponse valid.
            throw new Exception("");
        }
        instance = null;
        instance = new MHB(context);
        MHB.params.put("", appSecret);
        boolean isHasUuid;
        // A UUID is generated only when no stored value exists (null or empty). It is
        // RSA-encrypted before it is written to preferences, and an existing stored value is
        // decrypted, so params always carry the plain UUID.
        String uuid = SdkPreferences.getInstance().getDeviceUuid();
        isHasUuid = uuid != null && !uuid.equals("");
        if (!isHasUuid) {
            String uuId1 = UUID.randomUUID().toString();
            String encrypted_uuid = CryptoUtil.encryptRsa(context, uuId1);
            SdkPreferences.getInstance().putString("", encrypted_uuid);
            MHB.params.put("", uuId1);
        } else {
            MHB.params.put("", CryptoUtil.decryptRsa(SdkPreferences.getInstance().getDeviceUuid()));
        }
        MHB.params.put("", "");
        MHB.params.put("", context.getPackageName());
        MHB.params.put("", android.os.Build.MODEL);
        MHB.params.put("", Build.VERSION.RELEASE);
        MHB.params.put("", "");
        return instance;
    }

    public void startProc(StartProcCallback startProcCallback) {
        MHB.startProcCallback = startProcCallback;
        try {
            if (!(context instanceof Activity)) {
                if (startProcCallback != null) {
                    startProcCallback.onStartProcFailure("");
                }
                return;
            }
            // the detectors return the passed value when nothing is detected
            if (RootDetector.isDeviceRooted(context, 998) != 998) {
                if (MHB.startProcCallback != null) {
                    MHB.startProcCallback.onStartProcFailure("");
                }
                return;
            }
            if (EmulatorDetector.isRunningInEmulator(context, 999) != 999) {
                if (MHB.startProcCallback != null) {
                    MHB.startProcCallback.onStartProcFailure("");
                }
                return;
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            if (MHB.startProcCallback != null) {
                MHB.startProcCallback.onStartProcFailure("");
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (MHB.startProcCallback != null) {
                MHB.startProcCallback.onStartProcFailure("");
            }
            return;
        }
        // When the session check fails, the failure callback fires and no progress dialog or
        // request is started.
        if (isSessionValid()) {
            // Shared state is reset before the requests go out, so the countdown in
            // processResponse starts from 2 for this run.
            state = 2;
            sessionKey = "";
            pendingToken = "";
            showProgress();
            if (NetworkUtil.isNetworkAvailable(context)) {
                // Mode 0 marks the startProc flow; both replies may arrive in either order because
                // processResponse only counts them.
                requestAuth(0, null);
                requestVerify(0, null);
            } else {
                if (MHB.startProcCallback != null) {
                    MHB.startProcCallback.onStartProcFailure("");
                }
                hideProgress();
            }
        } else {
            if (MHB.startProcCallback != null) {
                MHB.startProcCallback.onStartProcFailure("");
            }
        }
    }

    public void fetchData(String certID, FetchDataCallback fetchDataCallback) {
        MHB.fetchDataCallback = fetchDataCallback;
        try {
            if (!(context instanceof Activity)) {
                if (fetchDataCallback != null) {
                    fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }
            // the detectors return the passed value when nothing is detected
            if (RootDetector.isDeviceRooted(context, 998) != 998) {
                if (MHB.fetchDataCallback != null) {
                    MHB.fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }
            if (EmulatorDetector.isRunningInEmulator(context, 999) != 999) {
                if (MHB.fetchDataCallback != null) {
                    MHB.fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }
            // An empty or null certID is refused before the throttle, so it does not start a
            // 60-second window.
            if (TextUtils.isEmpty(certID)) {
                if (MHB.fetchDataCallback != null) {
                    MHB.fetchDataCallback.onFetchDataFailure("");
                }
                return;
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
            if (MHB.fetchDataCallback != null) {
                MHB.fetchDataCallback.onFetchDataFailure("");
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            if (MHB.fetchDataCallback != null) {
                MHB.fetchDataCallback.onFetchDataFailure("");
            }
            return;
        }
        // Throttle: when a fetch was accepted at t=0, a call at t=30 s fails here without touching
        // lastFetchTime, so refused calls do not extend the wait.
        if (lastFetchTime != null && !TimeUtil.isOver60Seconds(lastFetchTime, System.currentTimeMillis())) {
            if (MHB.fetchDataCallback != null) {
                MHB.fetchDataCallback.onFetchDataFailure("");
            }
            return;
        }
        // Recorded before the network check, so a fetch attempted while offline still starts the
        // 60-second window.
        lastFetchTime = System.currentTimeMillis();
        state = 2;
        sessionKey = "";
        pendingToken = "";
        showProgress();
        if (NetworkUtil.isNetworkAvailable(context)) {
            requestAuth(1, certID);
            requestVerify(1, certID);
        } else {
            if (MHB.fetchDataCallback != null) {
                MHB.fetchDataCallback.onFetchDataFailure("");
            }
            hideProgress();
        }
    }

    private void requestAuth(int mode, String certID) {
        // Copy of the shared params, so this request's map is independent of the parallel one.
        HashMap<String, String> requestData1 = new HashMap<>(MHB.params);
        ApiRequest.sendRequest(context, StringDecoder.labelOne, requestData1, new ApiRequest.ResultListener() {
            private final char[] encodedChars = {};
            private final long decodeKey = 4372456246470873286L;

            @Override
            public void onSuccess(String jsonString) {
                try {
                    AbstractMap dataMap = PasswordMasker.MaskedSequence.parseJsonToMap(jsonString);
                    String code = (String) dataMap.get("");
                    if (!code.equals(decode(4, '\0', 0).intern())) {
                        pendingToken = (String) dataMap.get("");
                    }
                } catch (Exception e) {
                    pendingToken = "";
                }
                // Both the success and error paths end in processResponse, so the countdown
                // advances even when the reply cannot be parsed.
                processResponse(mode, certID);
            }

            @Override
            public void onError() {
                pendingToken = "";
                processResponse(mode, certID);
            }

            // Decodes an obfuscated string constant
            private String decode(int length, char key, int offset) {
                char[] chars = new char[length];
                for (int i = 0; i < length; i++) {
                    chars[i] = (char) (encodedChars[offset + i] ^ i * decodeKey ^ key);
                }
                return new String(chars);
            }
        }, ApiRequest.HttpConnectType.HTTP_POST, null);
    }

    private void requestVerify(int mode, String certID) {
        HashMap<String, String> requestData2 = new HashMap<>(MHB.params);
        ApiRequest.sendRequest(context, StringDecoder.labelTwo, requestData2, new ApiRequest.ResultListener() {
            @Override
            public void onSuccess(String jsonString) {
                try {
                    AbstractMap dataMap = PasswordMasker.MaskedSequence.parseJsonToMap(jsonString);
                    String code = (String) dataMap.get("");
                    if (!code.equals("")) {
                        pendingToken = (String) dataMap.get("");
                    } else {
                        // On the expected code the "sub" field, a JSON array in string form,
                        // becomes the shared records list instead of setting a failure marker.
                        MHB.records = PasswordMasker.MaskedSequence.parseJsonArray((String) dataMap.get("sub"));
                    }
                } catch (Exception e) {
                    pendingToken = "";
                }
                processResponse(mode, certID);
            }

            @Override
            public void onError() {
                pendingToken = "";
                processResponse(mode, certID);
            }
        }, ApiRequest.HttpConnectType.HTTP_POST, null);
    }

    final synchronized void processResponse(int mode, String certID) {
        // both requests report here; only the last one continues
        state--;
        if (state == 0) {
            if (mode == 0) {
                hideProgress();
                // An empty marker means neither reply reported a failure, so the host is told of
                // success and the service description screen is opened.
                if (TextUtils.isEmpty(pendingToken)) {
                    if (startProcCallback != null) {
                        startProcCallback.onStarProcSuccess();
                    }
                    Context currentContext;
                    currentContext = this.context;

                    // Started from the Activity context that configure required, so the explicit
                    // intent needs no new-task flag.
                    Intent intent = new Intent();
                    intent.setClass(currentContext, ServiceDescriptionActivity.class);
                    currentContext.startActivity(intent);
                } else {
                    if (pendingToken.equals("")) {
                        if (startProcCallback != null) {
                            startProcCallback.onStartProcFailure("");
                        }
                    } else if (pendingToken.equals("")) {
                        if (startProcCallback != null) {
                            startProcCallback.onStartProcFailure("");
                        }
                    } else if (pendingToken.equals("")) {
                        if (startProcCallback != null) {
                            startProcCallback.onStartProcFailure("");
                        }
                    } else {
                        if (startProcCallback != null) {
                            startProcCallback.onStartProcFailure("");
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(pendingToken)) {
                dispatchFetchFailure(pendingToken);
            } else {
                // The token stored in preferences under the certID key; when none is stored the
                // fetch fails without a request.
                String AppToken = SdkPreferences.getInstance().getString(certID);
                if (TextUtils.isEmpty(AppToken)) {
                    dispatchFetchFailure("");
                } else {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        HashMap<String, String> fetchParams = new HashMap<>(MHB.params);
                        fetchParams.put(decryptString("").intern(), AppToken);

                        ApiRequest.sendRequest(context, StringDecoder.labelFour, fetchParams, new ApiRequest.ResultListener() {
                            @Override
                            public void onSuccess(String jsonString) {
                                try {
                                    AbstractMap dataMap = PasswordMasker.MaskedSequence.parseJsonToMap(jsonString);
                                    // Only the first element of "sub" is read; an empty array
                                    // throws and the catch below reports failure.
                                    AbstractList<HashMap<String, String>> sub = PasswordMasker.MaskedSequence.parseJsonArray((String) dataMap.get("sub"));
                                    String oType = sub.get(0).get("oType");
                                    // oType "1" continues to the file step; any other value maps
                                    // to a reason code, for example "3" gives
                                    // dispatchFetchFailure("05") and an unknown value gives "095".
                                    if (!"1".equals(oType)) {
                                        if ("2".equals(oType)) {
                                            dispatchFetchFailure("04");
                                        } else if ("3".equals(oType)) {
                                            dispatchFetchFailure("05");
                                        } else if ("4".equals(oType)) {
                                            dispatchFetchFailure("206");
                                        } else {
                                            dispatchFetchFailure("095");
                                        }
                                        return;
                                    }
                                    String fileName = (String) dataMap.get("");
                                    long fileSize = Long.parseLong((String) dataMap.get(""));
                                    // The file is written to disk before the confirming request is
                                    // sent, so requestFileInfo can hand out a stream to it.
                                    FileInputStream stream = saveFile(fileName, fileSize, (String) dataMap.get(""));
                                    requestFileInfo(certID, stream, fileName, jsonString);
                                } catch (Exception e) {
                                    dispatchFetchFailure("");
                                }
                            }

                            @Override
                            public void onError() {
                                dispatchFetchFailure("");
                            }
                        }, ApiRequest.HttpConnectType.HTTP_POST, null);
                    } else {
                        dispatchFetchFailure("");
                    }
                }
            }
        }
    }

    /**
     * Hides the dialog before notifying the host, so every failure path removes the spinner.
     * reason must be non-null because equals is called on it; callers pass literals or a
     * pendingToken already checked as non-empty. Reasons that match no branch fall through to the
     * last one.
     */
    final void dispatchFetchFailure(String reason) {
        hideProgress();
        if (reason.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
        } else if (reason.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
        } else if (reason.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
        } else if (reason.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
        } else if (reason.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
        } else if (reason.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
        } else if (reason.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
        } else if (reason.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
        } else if (reason.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
        } else if (reason.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
        } else if (reason.equals("")) {
            if (fetchDataCallback != null) {
                fetchDataCallback.onFetchDataFailure("");
            }
        } else if (fetchDataCallback != null) {
            fetchDataCallback.onFetchDataFailure("");
        }
    }

    /**
     * Scans every preference entry whose key has the marker prefix and parses the rest of the key
     * as a timestamp in milliseconds. Entries older than 24 hours are removed and the rest are
     * counted; the session is valid while fewer than five remain (4 recent gives true, 5 gives
     * false). Any exception, such as a key that is not a number, makes it invalid.
     */
    public static boolean isSessionValid() {
        int count = 0;
        try {
            java.util.Map<String, ?> all = SdkPreferences.getInstance().getAll();
            for (java.util.Map.Entry<String, ?> entry : all.entrySet()) {
                String key = entry.getKey();
                if (key.startsWith("")) {
                    if (TimeUtil.isOver24Hours(Long.valueOf(key.replace("", "")), System.currentTimeMillis())) {
                        SdkPreferences.getInstance().remove2(key);
                    } else {
                        count++;
                    }
                }
            }
            return count < 5;
        } catch (Exception e) {
            return false;
        }
    }

    private void showProgress() {
        try {
            Activity act = (Activity) context;
            // Showing a dialog on a finishing Activity throws a window error, so that case is
            // skipped; any other failure, including a failed cast, is ignored.
            if (act != null && !act.isFinishing()) {
                if (progressDialog != null && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        } catch (Exception e) {
        }
    }

    private void hideProgress() {
        try {
            Activity act = (Activity) context;
            // When the Activity is already finishing the dialog is left alone rather than
            // dismissed.
            if (act != null && !act.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
        }
    }

    private FileInputStream saveFile(String fileName, long fileSize, String base64Data) throws Exception {
        StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free bytes on external storage, compared in kilobytes: with 2 GiB free the limit is
        // 2,097,152, so a fileSize of 3,000,000 is rejected.
        long availableBytes = fs.getBlockSizeLong() * fs.getAvailableBlocksLong();
        // fileSize is given in kilobytes
        if (fileSize > availableBytes / 1024L) {
            throw new Exception("");
        }
        // Flag 0 is Base64.DEFAULT; malformed data throws, and the caller reports it as a fetch
        // failure.
        byte[] bytes = Base64.decode(base64Data, 0);
        File file = new File(context.getFilesDir(), fileName);
        FileOutputStream fileStream = new FileOutputStream(file);
        OutputStream outputStream = new BufferedOutputStream(fileStream);
        outputStream.write(bytes);
        outputStream.flush();
        outputStream.close();
        // A fresh stream on the written file, which the receiver of the success callback then owns
        // and must close.
        return new FileInputStream(file);
    }

    /**
     * Sends the confirming request; only after it succeeds is the stream delivered. resultData is
     * the whole JSON reply that carried the file, not a certificate ID.
     */
    private void requestFileInfo(String certID, FileInputStream stream, String fileName, String resultData) {
        String AppToken = SdkPreferences.getInstance().getString(certID);
        if (TextUtils.isEmpty(AppToken)) {
            dispatchFetchFailure("");
            return;
        }
        if (NetworkUtil.isNetworkAvailable(context)) {
            HashMap<String, String> fileParams = new HashMap<>(MHB.params);
            fileParams.put(decryptString("").intern(), AppToken);
            ApiRequest.sendRequest(context, StringDecoder.labelFile, fileParams, new ApiRequest.ResultListener() {
                @Override
                public void onSuccess(String jsonString) {
                    hideProgress();
                    // Removing the token after success makes each stored token usable for one
                    // completed fetch.
                    SdkPreferences.getInstance().remove2(certID);
                    if (fetchDataCallback != null) {
                        fetchDataCallback.onFetchDataSuccess(stream, resultData);
                    }
                    // Deleting after delivery removes the file from the directory, but on
                    // Android's Linux file system an already opened stream stays readable until it
                    // is closed.
                    deleteFile(fileName);
                }

                @Override
                public void onError() {
                    // On error the file is removed before the failure callback, so failed fetches
                    // leave nothing in the files directory.
                    deleteFile(fileName);
                    dispatchFetchFailure("");
                }
            }, ApiRequest.HttpConnectType.HTTP_POST, null);
            return;
        }
        // Reached only when there is no network; the file stays on disk in this case.
        dispatchFetchFailure("");
    }

    private void deleteFile(String fileName) {
        // The boolean result of delete is ignored, so a failed deletion is silent.
        new File(context.getFilesDir(), fileName).delete();
    }

    public interface StartProcCallback {
        /**
         * Called before the service description Activity is started.
         */
        void onStarProcSuccess();

        void onStartProcFailure(String reason);
    }

    public interface FetchDataCallback {
        /**
         * The second argument receives the JSON reply of the file request, as passed by
         * requestFileInfo.
         */
        void onFetchDataSuccess(FileInputStream fileInputStream, String certId);

        void onFetchDataFailure(String reason);
    }

    // Decodes an obfuscated string constant
    static String decryptString(String encrypted) {
        // The input characters are first permuted with decryptKey. The first four then act as a
        // per-string mask: each later character is XORed with chars[i % 4] and with (i - 4) *
        // decryptKey cut to a char. Those four are dropped from the result, so a 6-character input
        // yields 2 characters.
        char[] chars = BitShuffle.permute(decryptKey, encrypted != null ? encrypted.toCharArray() : null);
        for (int i = 4; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ ((i - 4) * decryptKey));
        }
        return new String(chars, 4, chars.length - 4);
    }
}
