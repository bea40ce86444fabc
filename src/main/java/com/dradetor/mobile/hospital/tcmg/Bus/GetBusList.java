/*
 * Fetches and parses two kinds of bus data and hands the results back through a Callback, which
 * the bound Context must implement. getBusStopInfo downloads Base64 text holding one stop record
 * per line. parseBusStopInfo turns that into a stop list sorted by line and order number, plus a
 * menu with one entry per line. getBusDynamicInfoWithBusId downloads a JSON object of Base64
 * records for one route and stores them under a line number. Parsing runs inside the background
 * tasks and overwrites the fields that the activities read after their callback fires. A non-200
 * response, or any exception while downloading or parsing, is reported as success false.
 */
package com.dradetor.mobile.hospital.tcmg.Bus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class GetBusList {
    private static final String TAG = "GetBusList";

    private Context context;

    /**
     * Stops sorted by line, then by order number. A new list replaces it on each successful parse,
     * and it is null before the first parse.
     */
    private ArrayList<BusStopItem> allBusStopArray;

    /**
     * Menu entries: a fixed first entry whose line number is BusStopInfo, then one entry per line
     * number in string order.
     */
    private ArrayList<BusMenuItem> busMenuItems;

    private Callback callback;
    /**
     * Set before the dynamic-info task starts, because parseBusDynamicInfo builds its JSON keys
     * from this field.
     */
    private String busID;                           //查詢目標的bus id

    // busDynamicInfoByLineNumber<lineNumber，ArrayList<busDynamicItem> >
    private HashMap<String, ArrayList<BusDynamicItem>> busDynamicInfoByLineNumber;

    /**
     * Used as the line number of the menu's first entry, so that entry can be told apart from the
     * per-line entries.
     */
    public static final String BusStopInfo = "BusStopInfo";

    /**
     * The context must implement Callback, or the cast throws ClassCastException.
     */
    public GetBusList(Context relatedContext) {
        this.setContext(relatedContext);
        this.callback = (Callback) relatedContext;
    }

    private String decodeBase64(String base64String) {
        // Decodes with Android's Base64.DEFAULT and reads the bytes as UTF-8. Malformed Base64
        // throws IllegalArgumentException, which the calling task catches.
        @SuppressLint({"NewApi", "LocalSuppress"}) byte[] decodedBytes = Base64.decode(base64String, Base64.DEFAULT);
        return new String(decodedBytes, StandardCharsets.UTF_8);
    }

    public void getBusStopInfo() {
        // Runs on the thread-pool executor; the result arrives later through
        // getBusStopInfoDidFinish.
        new GetBusStopInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void parseBusStopInfo(String busStopInfoString) {
        busStopInfoString = decodeBase64(busStopInfoString);

        // split drops trailing empty strings, so a body made only of newlines gives length 0. In
        // that case the method returns without replacing the previous data, and the task still
        // reports success.
        String[] busStopInfo = busStopInfoString.split("\n");
        if (busStopInfo.length == 0) {
            Log.d(TAG, "parseBusStopInfo: data nil or 0 [\n]");
            return;
        }

        // 取得所有站牌動態BusStopItemArr
        ArrayList<BusStopItem> allBusStopItems = new ArrayList<>();
        for (int i = 0; i < busStopInfo.length; i++) {
            // Each line is handed whole to BusStopItem to parse.
            BusStopItem busStopItem = new BusStopItem(busStopInfo[i]);
            allBusStopItems.add(busStopItem);
        }

        // sortBusStop sorts this same list in place. The grouping below therefore walks it in
        // sorted order, and the first item in each group has the lowest order number.
        this.allBusStopArray = sortBusStop(allBusStopItems);

        // 依路線號碼分組
        HashMap<String, ArrayList<BusStopItem>> busStopInfoByLineNumber = new HashMap<>();
        for (BusStopItem busStopItem : allBusStopItems) {
            String lineNumber = busStopItem.getLineNumber();
            ArrayList<BusStopItem> tempBusStopArray = busStopInfoByLineNumber.get(lineNumber);
            if (tempBusStopArray == null) {
                tempBusStopArray = new ArrayList<>();
            }
            tempBusStopArray.add(busStopItem);
            // Put on every pass so that a newly created list gets stored; for an existing list,
            // the put just replaces it with itself.
            busStopInfoByLineNumber.put(lineNumber, tempBusStopArray);
        }

        // # Create busMenuArray
        ArrayList<BusMenuItem> busMenuArray = new ArrayList<>();
        BusMenuItem busMenuItem = new BusMenuItem();
        busMenuItem.setTitle("最新經本院公車動態");
        busMenuItem.setLineNumber(BusStopInfo);
        busMenuArray.add(busMenuItem);
        // Sort by hashmap key
        Set<String> sortedKeys = new TreeSet<>(busStopInfoByLineNumber.keySet());
        for (String key : sortedKeys) {
            ArrayList<BusStopItem> busStopArray = busStopInfoByLineNumber.get(key);
            // Every group holds at least one item. get(0) is the line's lowest-ordered stop, and
            // its route text names the menu entry.
            BusStopItem aBusStopItem = busStopArray.get(0);
            BusMenuItem itemBusMenuItem = new BusMenuItem();
            itemBusMenuItem.setTitle(String.format(Locale.TAIWAN, "%s 公車動態\n(%s)", aBusStopItem.getLineNumber(), aBusStopItem.getRouterDesc()));
            itemBusMenuItem.setLineNumber(aBusStopItem.getLineNumber());
            busMenuArray.add(itemBusMenuItem);
        }
        this.busMenuItems = busMenuArray;
    }

    // Sort function
    private ArrayList<BusStopItem> sortBusStop(ArrayList<BusStopItem> arrayList) {
        Collections.sort(arrayList, new Comparator<BusStopItem>() {
            @Override
            public int compare(BusStopItem busStopItemA, BusStopItem busStopItemB) {
                // Both order numbers are parsed before the lines are compared. A non-numeric order
                // number therefore throws NumberFormatException even between different lines, and
                // the whole parse fails.
                int orderA = Integer.valueOf(busStopItemA.getOrderNumber());
                int orderB = Integer.valueOf(busStopItemB.getOrderNumber());
                // Line numbers compare as strings, so "12" sorts before "3". Only equal lines fall
                // through to the numeric order comparison.
                int result = busStopItemA.getLineNumber().compareTo(busStopItemB.getLineNumber());
                if (result != 0) {
                    return result;
                }
                if (orderA < orderB) {
                    result = -1;
                } else if (orderA > orderB) {
                    result = 1;
                } else {
                    result = 0;
                }
                return result;
            }
        });
        return arrayList;
    }

    public void getBusDynamicInfoWithBusId(String busId) {
        // Stored first because parseBusDynamicInfo builds its keys from this field, not from the
        // task argument.
        this.busID = busId;
        new getBusDynamicInfo().execute(busId);
    }

    private void parseBusDynamicInfo(String dataString) {
        // Throws on malformed JSON or on a top level that is not an object; the task's catch turns
        // either into a failed result.
        JsonObject busDynamicInfoDataArray = JsonParser.parseString(dataString).getAsJsonObject();
        if (busDynamicInfoDataArray.size() == 0) {
            Log.d(TAG, "parseBusDynamicInfo: data nil or 0 [\n]");
            return;
        }

        // busDynamicInfoByLineNumber<lineNumber，ArrayList<busDynamicItem> >
        HashMap<String, ArrayList<BusDynamicItem>> retBusDynamicInfoByLineNumber = new HashMap<>();

        ArrayList<BusDynamicItem> destinationArray = new ArrayList<>();
        // Looks up keys "busID:0" through "busID:(size-1)" in index order. For example, busID 5
        // with keys "5:0" and "5:1" yields two items. Missing keys are skipped, and a key numbered
        // at or above the object's size is never read.
        for (Integer i = 0; i < busDynamicInfoDataArray.size(); i++) {
            String key = String.format("%s:%d", busID, i);      // 鍵值格式為 busID:索引

            if (busDynamicInfoDataArray.has(key)) {
                JsonElement j = busDynamicInfoDataArray.get(key);
                String jString = j.getAsString();

                jString = decodeBase64(jString);

                BusDynamicItem busDynamicItem = new BusDynamicItem(jString);

                destinationArray.add(busDynamicItem);
            }
        }

        // The map holds a single entry, keyed by the first item's line number. An empty result
        // makes get(0) throw, which the task reports as failure. A lookup by route ID finds this
        // entry only when that ID equals the line number.
        retBusDynamicInfoByLineNumber.put(destinationArray.get(0).getLineNumber(), destinationArray);

        // Replaces the whole map, so data from any route queried earlier is dropped.
        this.busDynamicInfoByLineNumber = retBusDynamicInfoByLineNumber;
    }

    // debug log
    public void nslog(String message) {
        // getLocalizedMessage may return null; such messages are skipped.
        if (message != null) {
            Log.d(getClass().getSimpleName(), message);
        }
    }

    // setContext
    public void setContext(Context relatedContext) {
        this.context = relatedContext;
        // Each result goes to whichever context was set last, and that context must implement
        // Callback.
        this.callback = (Callback) relatedContext;
    }

    public Context getContext() {
        return context;
    }

    // protocol
    public interface Callback {
        void getBusStopInfoDidFinish(boolean success);

        void getBusDynamicInfoDidFinish(boolean success);
    }

    public ArrayList<BusMenuItem> getBusMenuItems() {
        return busMenuItems;
    }

    public void setBusMenuItems(ArrayList<BusMenuItem> busMenuItems) {
        this.busMenuItems = busMenuItems;
    }

    public ArrayList<BusStopItem> getAllBusStopArray() {
        return allBusStopArray;
    }

    public void setAllBusStopArray(ArrayList<BusStopItem> allBusStopArray) {
        this.allBusStopArray = allBusStopArray;
    }

    public HashMap<String, ArrayList<BusDynamicItem>> getBusDynamicInfoByLineNumber() {
        return busDynamicInfoByLineNumber;
    }

    public void setBusDynamicInfoByLineNumber(HashMap<String, ArrayList<BusDynamicItem>> busDynamicInfoByLineNumber) {
        this.busDynamicInfoByLineNumber = busDynamicInfoByLineNumber;
    }

    private class GetBusStopInfo extends AsyncTask<Void, Void, Void> {

        /**
         * Stays false unless the download returned 200 and parsing finished without throwing.
         */
        boolean success = false;

        @Override
        public void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... voids) {
            TaskParams taskParams = new TaskParams();
            String urlString = ApplicationShare.getCommonList().getBusStopUrl();
            taskParams.setUrlString(urlString);

            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                // Any other status code leaves success false without logging anything.
                if (taskReturn.getResponseCode() == 200) {
                    String busStopInfo = taskReturn.getResponseMessage();

                    parseBusStopInfo(busStopInfo);
                    success = true;
                }
            } catch (Exception ex) {
                nslog(ex.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // The callback is read when the result is delivered, not when the task started, so a
            // later setContext redirects it.
            if (callback != null) {
                callback.getBusStopInfoDidFinish(success);
            }
        }
    }

    private class getBusDynamicInfo extends AsyncTask<String, Void, Void> {
        boolean success = false;

        @Override
        protected Void doInBackground(String... busId) {
            String route = busId[0];
            TaskParams taskParams = new TaskParams();
            String urlString = ApplicationShare.getCommonList().getBaseUrL() + "/traffic/getRoad/" + route;
            taskParams.setUrlString(urlString);

            try {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == 200) {
                    String busInfoString = taskReturn.getResponseMessage();

                    parseBusDynamicInfo(busInfoString);
                    success = true;
                }
            } catch (Exception ex) {
                nslog(ex.getLocalizedMessage());
            }
            return null;
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            if (callback != null) {
                callback.getBusDynamicInfoDidFinish(success);
            }
        }

    }

}
