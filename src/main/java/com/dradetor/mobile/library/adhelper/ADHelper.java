/*
 * Fetches an ad list for one idString, mirrors the listed images into the app's private adTemp
 * folder, and builds the weighted draw table and first-ad settings that ADView reads. startToGetAD
 * runs GetADList, which parses the list and then calls checkFileAndDownload. That method downloads
 * missing images, deletes unlisted ones and fills percentArray, firstShowIndex and firstShowTime.
 * Only after that is isReady set and the parent callback given ADisReady; a non-200 list request
 * gives ADisNotReady instead. ADView reads the lists through the getters, which return the live
 * objects.
 */
package com.dradetor.mobile.library.adhelper;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dradetor.mobile.library.adhelper.data.ADItem;
import com.dradetor.mobile.library.common.CommonFunctionCallBack;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import com.dradetor.mobile.library.network.ServerSetting;

public class ADHelper {

    private static final String TAG = "ADHelper";

    /**
     * State codes passed to parentFunction.callBackFunction. ADView's callBackFunction acts only
     * on 9902, so it ignores both.
     */
    static final int ADisReady = 99013;
    static final int ADisNotReady = 99012;

    public AsyncTask<Void, Void, Void> getADList;
    private ArrayList<ADItem> allADItems;
    private boolean isReady;
    private Context context;
    private String idString;
    private CommonFunctionCallBack parentFunction;
    private int firstShowIndex;
    private int firstShowTime;
    private int normalShowTime;
    /**
     * Holds each ad's list index repeated once per showPercent unit, so a uniform pick over it is
     * a weighted pick over ads.
     */
    private ArrayList<Integer> percentArray;

    public ADHelper(Context context, String idString) {
        setContext(context);
        isReady = false;
        this.idString = idString;
        percentArray = new ArrayList<>();
        allADItems = new ArrayList<>();

        // The context must implement CommonFunctionCallBack or this cast throws; setParentFunction
        // can replace it later.
        parentFunction = (CommonFunctionCallBack) context;
    }

    public void startToGetAD() {
        getADList = new GetADList().execute();
    }


    public void nslog(String msg) {
        if (msg != null) {
            Log.d(this.getClass().getSimpleName(), msg);
        }
    }

    /**
     * Runs on GetADList's background thread. files is listed once before any download, so images
     * fetched here are absent from it and survive the delete pass below.
     */
    public void checkFileAndDownload() {
        ContextWrapper contextWrapper = new ContextWrapper(context);
        final File directory = contextWrapper.getDir("adTemp", Context.MODE_PRIVATE);

        File[] files = directory.listFiles();
        // download every listed ad that is not cached yet
        for (ADItem adItem : allADItems) {
            boolean isNew = true;
            for (File file : files) {
                if (file.getName().equals(adItem.getFileName())) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                downloadFile(adItem.getFileName(), directory);
            }
        }


        // Deletes cached files whose names no longer appear in the list.
        for (File file : files) {
            boolean isOld = true;
            for (ADItem adItem : allADItems) {
                if (file.getName().equals(adItem.getFileName())) {
                    isOld = false;
                    break;
                }
            }
            if (isOld) {
                file.delete();
            }
        }

        percentArray.clear();
        boolean isDidSetting = false;
        // Example: showPercent 2 for item 0 and 3 for item 1 gives [0, 0, 1, 1, 1], so item 1 is
        // drawn 3 times in 5. The loop does not break, so when several items have indexOrder 0,
        // the last one sets the first-show values.
        for (int i = 0; i < allADItems.size(); i++) {
            ADItem adItem = allADItems.get(i);
            for (int j = 0; j < adItem.getShowPercent(); j++) {
                percentArray.add(i);
            }
            if (adItem.getIndexOrder() == 0) {
                setFirstShowIndex(i);
                setFirstShowTime(adItem.getFirstShow());
                isDidSetting = true;
            }
        }

        // With no indexOrder 0 item, -1 tells ADView to start on a random ad after the normal
        // interval.
        if (!isDidSetting) {
            setFirstShowIndex(-1);
            setFirstShowTime(getNormalShowTime());
        }
    }

    /**
     * Saves the image under its listed name in directory. A name whose canonical path leaves the
     * directory, such as "../x.png", is skipped, as is data BitmapFactory cannot decode. Decoded
     * images are re-encoded as PNG whatever their source format; PNG is lossless, so the quality
     * value 70 has no effect.
     */
    public void downloadFile(String fileName, File directory) {
        String postURL = String.format("https://storage.example/ads/%s/%s", idString, fileName);
        URL url = null;
        try {
            url = new URL(ServerSetting.apply(postURL));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            File f = new File(directory, fileName);
            if (!isInsideDirectory(f, directory)) {
                nslog("Skip ad file outside directory: " + fileName);
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();

            byte[] data = getBytes(input);
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) {
                nslog("Skip ad file that cannot be decoded: " + fileName);
                return;
            }

            try {
                FileOutputStream out = new FileOutputStream(f);

                bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
                out.flush();
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isInsideDirectory(File file, File directory) throws IOException {
        // The trailing separator keeps a sibling such as adTemp2 from matching the adTemp prefix.
        String basePath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1; the stream is not closed here.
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

    private class GetADList extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                TaskParams taskParams = new TaskParams();
                taskParams.setUrlString(String.format("https://storage.example/ads/%s/list.txt", idString));
                taskParams.setTag(101);
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == 200) {
                    String serverResponse = taskReturn.getResponseMessage();
                    Log.d(TAG, serverResponse);
                    String[] allImageName = serverResponse.split("\n");

                    String[] controlLine = allImageName[0].split(",");
                    setNormalShowTime(Integer.parseInt(controlLine[1]));
                    for (int i = 1; i < allImageName.length; i++) {
                        ADItem adItem = new ADItem(allImageName[i], "123");
                        // Items are appended and the list is not cleared first, so a second run
                        // adds to the earlier entries.
                        allADItems.add(adItem);
                    }
                    allADItems.trimToSize();

                    checkFileAndDownload();

                    isReady = true;
                    parentFunction.callBackFunction(ADisReady);
                } else {
                    parentFunction.callBackFunction(ADisNotReady);
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return null;
        }

    }


    public AsyncTask<Void, Void, Void> getGetADList() {
        return getADList;
    }

    public void setGetADList(AsyncTask<Void, Void, Void> getADList) {
        this.getADList = getADList;
    }



    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }



    public boolean isReady() {
        return isReady;
    }

    public void setReady(boolean isReady) {
        this.isReady = isReady;
    }

    public String getIdString() {
        return idString;
    }

    public void setIdString(String idString) {
        this.idString = idString;
    }

    /**
     * Returns the list itself, and ADView.checkAD keeps this reference.
     */
    public ArrayList<ADItem> getAllADItems() {
        return allADItems;
    }

    public void setAllADItems(ArrayList<ADItem> allADItems) {
        this.allADItems = allADItems;
    }

    /**
     * ADView's two-argument constructor calls this to receive the callback codes.
     */
    public void setParentFunction(CommonFunctionCallBack parentFunction) {
        this.parentFunction = parentFunction;
    }


    public ArrayList<Integer> getPercentArray() {
        return percentArray;
    }

    public void setPercentArray(ArrayList<Integer> percentArray) {
        this.percentArray = percentArray;
    }

    public int getFirstShowIndex() {
        return firstShowIndex;
    }

    public void setFirstShowIndex(int firstShowIndex) {
        this.firstShowIndex = firstShowIndex;
    }

    public int getFirstShowTime() {
        return firstShowTime;
    }

    public void setFirstShowTime(int firstShowTime) {
        this.firstShowTime = firstShowTime;
    }

    public int getNormalShowTime() {
        return normalShowTime;
    }

    public void setNormalShowTime(int normalShowTime) {
        this.normalShowTime = normalShowTime;
    }
}
