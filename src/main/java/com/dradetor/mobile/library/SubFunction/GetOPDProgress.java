/*
 * Fetches a compressed clinic-progress feed, keeps it both as a flat list and as lists keyed by
 * branch ID, and turns it into the grouped department table the screen shows. startToGetData
 * stores the context and memo settings and queues a GetData task on the serial executor, so
 * requests run one after another. GetData fills the shared fields and then notifies the callback.
 * getDivSystemInfoItems reads those fields and the memo settings, so it needs a finished,
 * successful fetch first. It also remembers its last result so that group expansion carries over
 * to the next call.
 */
package com.dradetor.mobile.library.SubFunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.external.module.library.common.ZipUtils;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.AppMemoItem;
import com.dradetor.mobile.library.data.DeptItem;
import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.DivSystemInfoItem;
import com.dradetor.mobile.library.data.OPDProgressItem;
import com.dradetor.mobile.library.data.TcmgProgressReturnItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetOPDProgress
{
    /**
     * Display labels and tags for the two fixed entries that getDivSystemInfoItems puts at the top
     * of every table; allDeptTag is also the key under which GetData stores the full list.
     */
    static public String allDept = "所有科別";
    static public String allDeptTag = "fmAllDept";
    static public String myDept = "我的科別";
    static public String myDeptTag = "fmMyDept";

    private Context context;
    private AppMemoItem memoItem;
    /**
     * Set only by setContext, which casts the context; if setContext was never called, finished
     * fetches notify nobody.
     */
    private Callback callback;

    /**
     * Both stay null until a fetch succeeds and are replaced wholesale by each later success; a
     * failed fetch leaves the previous data in place.
     */
    private ArrayList<OPDProgressItem> opdProgressItemList;
    private HashMap<String, ArrayList<OPDProgressItem>> opdProgressItemListByDeptNo;

    /**
     * Previous table returned by getDivSystemInfoItems, used only to copy expanded flags onto the
     * next one.
     */
    private ArrayList<DivSystemInfoItem> lastDivSystemInfoItems = new ArrayList<>();
    /**
     * Becomes true on the first successful fetch and is never reset.
     */
    private boolean isGetInternetData = false;

    public interface Callback
    {
        void getOPDProgressDidFinish(boolean isSuccess);
    }

    public GetOPDProgress() {}

    /**
     * Stores memoItem for both the background parse and getDivSystemInfoItems; the callback is not
     * set here.
     */
    public void startToGetData(Context context, AppMemoItem memoItem)
    {
        this.context = context;
        this.memoItem = memoItem;
        new GetData().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Sort key for department names: the first run of digits, so "Room 12A3" gives 12. A digit run
     * too long for an int makes parseInt throw, which aborts the whole fetch through GetData's
     * catch.
     */
    private static int extractNumber(String str) {
        Matcher matcher = Pattern.compile("\\d+").matcher(str);
        if (matcher.find()) {
            return Integer.parseInt(matcher.group());
        }
        return Integer.MAX_VALUE; // If no number found, return a large number to put it at the end
    }

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        this.context = context;
        // Throws ClassCastException when the context does not implement Callback.
        callback = (Callback)context;
    }

    public ArrayList<OPDProgressItem> getOpdProgressItemList()
    {
        return opdProgressItemList;
    }

    public boolean isGetInternetData()
    {
        return isGetInternetData;
    }

    /**
     * Builds the grouped table in three passes. First it maps department numbers to their group,
     * taken both from each group's own list and from the memo's divNo entries whose divSystem
     * matches; a number seen twice keeps the later group. Then it walks the fetched progress items
     * in sorted branch-ID order, drops those with no group, and collects the rest per group tag.
     * Finally it emits the two fixed entries, then one entry per group tag in sorted order.
     */
    public ArrayList<DivSystemInfoItem> getDivSystemInfoItems(ArrayList<DivSystemInfoItem> tableViewData)
    {
        HashMap<String, DivSystemInfoItem> divisionMap = new HashMap<>();
        for (DivSystemInfoItem divSystemInfoItem:tableViewData)
        {
            for (DivListInfoItem divListInfoItem:divSystemInfoItem.getDivListInfoItems())
            {
                divisionMap.put(divListInfoItem.getDivNo(), divSystemInfoItem);
            }
            for (int i = 0;i < memoItem.getDivNo().size();i++)
            {
                JsonObject jsonObject = memoItem.getDivNo().get(i).getAsJsonObject();
                if (jsonObject.get("divSystem").getAsString().equals(divSystemInfoItem.getDivSystem()))
                {
                    JsonArray deptArray = jsonObject.get("depts").getAsJsonArray();
                    for (int j = 0;j < deptArray.size();j++)
                    {
                        divisionMap.put(deptArray.get(j).getAsString(), divSystemInfoItem);
                    }
                }
            }
        }
        // One item per branch ID: when several progress items share an ID, the last one in list
        // order wins, so each department appears at most once.
        HashMap<String, OPDProgressItem> progressMap = new HashMap<>();
        for (OPDProgressItem opdProgressItem:opdProgressItemList)
        {
            progressMap.put(opdProgressItem.getCbranch_ID(), opdProgressItem);
        }
        HashMap<String, List<DeptItem>> deptList = new HashMap<>();
        TreeSet<String> sortProgressMap = new TreeSet<>(progressMap.keySet());
        for (String key:sortProgressMap)
        {
            OPDProgressItem opdProgressItem = progressMap.get(key);
            // Progress items whose branch ID matches neither the table nor the memo config are
            // left out of the grouped view.
            DivSystemInfoItem divSystemInfoItem = divisionMap.get(opdProgressItem.getCbranch_ID());
            if (divSystemInfoItem == null)
            {
                continue;
            }
            String divSystemTag = divSystemInfoItem.getDivSystem();
            List<DeptItem> deptItems = deptList.get(divSystemTag);
            if (deptItems == null)
            {
                deptItems = new ArrayList<>();
            }
            deptItems.add(new DeptItem(divSystemInfoItem.getDivSystem(), divSystemInfoItem.getDivSystemName(), opdProgressItem.getCbranch_ID(), opdProgressItem.getbName()));
            deptList.put(divSystemTag, deptItems);
        }

        ArrayList<DivSystemInfoItem> newTableViewDisplayData = new ArrayList<>();
        DivSystemInfoItem newDsii = new DivSystemInfoItem();
        newDsii.setDivSystem(myDeptTag);
        newDsii.setDivSystemName(myDept);
        newTableViewDisplayData.add(newDsii);
        newDsii = new DivSystemInfoItem();
        newDsii.setDivSystem(allDeptTag);
        newDsii.setDivSystemName(allDept);
        newTableViewDisplayData.add(newDsii);

        // Example: items 02 and 01 both mapped to group A, and 05 mapped to group B, give
        // myDeptTag, allDeptTag, then A with 01 followed by 02, then B with 05.
        TreeSet<String> treeSet = new TreeSet<>(deptList.keySet());
        for (String key:treeSet)
        {
            List<DeptItem> deptItems = deptList.get(key);
            // Never empty, because a list is only stored after an item is added to it; the group
            // ID and name come from its first DeptItem.
            DeptItem deptItem = deptItems.get(0);
            DivSystemInfoItem divSystemInfoItem = new DivSystemInfoItem();
            divSystemInfoItem.setDivSystem(deptItem.getDeptGroupID());
            divSystemInfoItem.setDivSystemName(deptItem.getDeptGroupName());
            Collections.sort(deptItems, new Comparator<DeptItem>()
            {
                @Override
                public int compare(DeptItem o1, DeptItem o2)
                {
                    return o1.getDeptID().compareToIgnoreCase(o2.getDeptID());
                }
            });
            ArrayList<DivListInfoItem> divListInfoItems = new ArrayList<>();
            for (DeptItem deptItem1:deptItems)
            {
                DivListInfoItem item = new DivListInfoItem();
                item.setDivNo(deptItem1.getDeptID());
                item.setDivName(deptItem1.getDeptName());
                divListInfoItems.add(item);
            }
            divSystemInfoItem.setDivListInfoItems(divListInfoItems);
            newTableViewDisplayData.add(divSystemInfoItem);
        }
        // Keep the expanded state of groups from the previous result
        for (DivSystemInfoItem dsii1 : lastDivSystemInfoItems)
        {
            for (DivSystemInfoItem dsii2 : newTableViewDisplayData)
            {
                // Matching is by group tag only, and flags are only ever switched on, so a group
                // that was not expanded before is left as the new item has it.
                if (dsii1.getDivSystem().equals(dsii2.getDivSystem()) && dsii1.getExpand())
                {
                    dsii2.setExpand(true);
                }
            }
        }
        // The returned list itself becomes the reference for the next call, so expand changes the
        // UI makes on these items carry over.
        lastDivSystemInfoItems = newTableViewDisplayData;
        return newTableViewDisplayData;
    }

    public HashMap<String, ArrayList<OPDProgressItem>> getOpdProgressItemListByDeptNo()
    {
        return opdProgressItemListByDeptNo;
    }

    /**
     * Null messages, such as those from exceptions without one, are skipped rather than logged.
     */
    public void nslog(String aString)
    {
        if (aString != null)
            Log.d(getClass().getSimpleName(), aString);
    }

    private class GetData extends AsyncTask<Void, Void, Void>
    {
        private boolean isSuccess = false;

        public GetData() {}

        @Override
        public void onPreExecute()
        {
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            TaskParams taskParams = new TaskParams();
            taskParams.setUrlString(ApplicationShare.getCommonList().FHCProgressAddr());
            taskParams.setTag(101);
            try
            {
                TaskReturn taskReturn = NetworkHelper.get(taskParams);
                if (taskReturn.getResponseCode() == 200)
                {
                    String result = ZipUtils.gxunzip(taskReturn.getResponseMessage());

                    for (HashMap<String, String> replaceItem : memoItem.getReplaceString())
                    {
                        // Pattern.quote makes the source text match literally rather than as a
                        // regex.
                        result = result.replaceAll(Pattern.quote(replaceItem.get("source")), replaceItem.get("replace"));
                    }

                    Gson gson = new Gson();
                    TcmgProgressReturnItem tcmgProgressReturnItem = gson.fromJson(result, TcmgProgressReturnItem.class);

                    if (!tcmgProgressReturnItem.getIsSuccess().equals("Y"))
                    {
                        return null;
                    }

                    // Orders by the number in the department name, so "Dept 2" comes before "Dept
                    // 10". Names without digits go last, and equal numbers keep their feed order
                    // because Collections.sort is stable.
                    Collections.sort(tcmgProgressReturnItem.getResultList(), new Comparator<OPDProgressItem>()
                    {
                        @Override
                        public int compare(OPDProgressItem item1, OPDProgressItem item2)
                        {
                            int num1 = extractNumber(item1.getDepName());
                            int num2 = extractNumber(item2.getDepName());
                            return Integer.compare(num1, num2);
                        }
                    });

                    // Each branch list keeps the sorted order, since items are appended while
                    // walking the already sorted list.
                    HashMap<String, ArrayList<OPDProgressItem>> progressMap = new HashMap<>();
                    for (OPDProgressItem opdProgressItem:tcmgProgressReturnItem.getResultList())
                    {
                        String deptNo = opdProgressItem.getCbranch_ID();
                        ArrayList<OPDProgressItem> opdProgressItems = progressMap.get(deptNo);
                        if (opdProgressItems == null)
                        {
                            opdProgressItems = new ArrayList<>();
                        }
                        opdProgressItems.add(opdProgressItem);
                        progressMap.put(deptNo, opdProgressItems);
                    }
                    // The whole list is also stored under allDeptTag, replacing any branch that
                    // happened to use that same ID.
                    progressMap.put(allDeptTag, tcmgProgressReturnItem.getResultList());

                    // Fields are assigned only after the map is complete, from the background
                    // thread, before onPostExecute runs.
                    opdProgressItemListByDeptNo = progressMap;
                    opdProgressItemList = tcmgProgressReturnItem.getResultList();

                    isGetInternetData = true;
                    isSuccess = true;
                }
            }
            catch (Exception e)
            {
                nslog(e.getLocalizedMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            if (callback != null)
            {
                callback.getOPDProgressDidFinish(isSuccess);
            }
        }
    }
}
