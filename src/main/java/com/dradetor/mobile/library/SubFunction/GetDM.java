/*
 * Fetches an HTML page for a patient with a GET request on a one-thread pool and reports back to
 * the calling activity on the main thread, with code 9010 on success or 9011 on failure. On
 * success the page text is left in backHtml for the activity to read. Both the constructor and
 * startToGetData cast the Context to CommonFunctionCallBackActivity, so a Context that does not
 * implement it throws ClassCastException.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetDM {

    private CommonFunctionCallBackActivity parentFunction;

    /**
     * Written on the worker thread and read after 9010 arrives; it keeps its previous value when a
     * fetch fails.
     */
    public String backHtml;

    private ExecutorService executorService;

    public GetDM(Context context) {
        parentFunction = (CommonFunctionCallBackActivity) context;
    }

    public void startToGetData(Context context, String IDno, String Birthday, String DeptNo) {
        parentFunction = (CommonFunctionCallBackActivity) context;
        // Each call gets its own pool, which backFlow shuts down once the result has been posted.
        executorService = Executors.newFixedThreadPool(1);
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // ROC year (first three digits) converted to Gregorian year
                Integer y = (Integer.parseInt(Birthday.substring(0, 3)) + 1911);
                String md = Birthday.substring(3);
                // Example: Birthday "0890101" gives y = 89 + 1911 = 2000 and md = "0101", so
                // pat_Birth is "20000101".
                String pat_Birth = String.format("%d%s", y, md);

                String airUrl = String.format("https://www.clinic.example/register/DM/showDM.php?Deptname=%s&idNumber=%s&birthday=%s",
                        DeptNo, IDno, pat_Birth);

                TaskParams params = new TaskParams();
                params.setUrlString(airUrl);
                params.setTag(101);
                try {
                    TaskReturn taskReturn = NetworkHelper.get(params);
                    boolean isSuccess;
                    // A 200 response whose body contains window.close still counts as failure, and
                    // backHtml is not updated.
                    if (taskReturn.getResponseCode() == 200 && !taskReturn.getResponseMessage().contains("window.close")) {
                        backHtml = taskReturn.getResponseMessage();
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                    backFlow(isSuccess);

                } catch (Exception e) {
                    e.printStackTrace();
                    backFlow(false);
                }
            }
        });
    }

    private void backFlow(final boolean isSuccess) {
        // Posting to the main looper lets the activity callback run on the UI thread, even though
        // backFlow is called from the worker.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (parentFunction != null) {
                    if (isSuccess) {
                        parentFunction.callBackFunction(9010);
                    } else {
                        parentFunction.callBackFunction(9011);
                    }
                }
            }
        });

        // This runs on the worker thread itself; the callback is already queued on the main looper
        // before the pool is stopped.
        if (!executorService.isShutdown()) {
            executorService.shutdownNow();
        }
    }
}
