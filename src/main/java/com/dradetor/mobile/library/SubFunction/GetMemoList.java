/*
 * Keeps the app's memo data, meaning its popup messages and the doctor team list, loaded from a
 * file in the app's files directory and refreshed from the network. startToGetData first loads the
 * file already on disk. It then fetches a compressed copy on a single background thread,
 * decompresses it, overwrites the file and reloads. Each load rebuilds three lookups from the team
 * list: teams by doctor name, teams by department, and department groups sorted by group number.
 * The context passed in gives the file paths and must also implement ICallbackUtils, which is told
 * when a refresh completes.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.UnzipAssets;
import com.dradetor.mobile.library.data.AppMemoItem;
import com.dradetor.mobile.library.data.DivListInfoItem;
import com.dradetor.mobile.library.data.DivSystemInfoItem;
import com.dradetor.mobile.library.data.ICallbackUtils;
import com.dradetor.mobile.library.data.TeamItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetMemoList {
    public interface Callback {
        public void getMemoDidFinish();
    }

    private Context context;
    /**
     * This holds the last parsed memo file and stays null until readMemoAndTeam first parses one;
     * showPopupMessage needs it set.
     */
    private AppMemoItem memoItem;
    /**
     * The two one-shot flags, this one and isShowStartUP, let each popup type show at most once
     * per instance.
     */
    private boolean isShowBooking = true;
    private boolean isHaveInfo;
    private boolean isShowStartUP = true;

    ICallbackUtils parentFunction;

    /**
     * One worker thread, so refreshes run one after another instead of writing the memo file at
     * the same time.
     */
    private  final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    private HashMap<String, ArrayList<TeamItem>> teamItemListByDept;
    private HashMap<String, TeamItem> teamItemByDoctorName;
    private ArrayList<DivSystemInfoItem> teamDivSystemInfoItems;

    private Callback callback;

    public GetMemoList() {
        isHaveInfo = false;

        teamItemListByDept = new HashMap<>();
        teamItemByDoctorName = new HashMap<>();
        teamDivSystemInfoItems = new ArrayList<>();
    }

    public void startToGetData(Context context){
        setContext(context);
        // Throws ClassCastException if the context does not implement ICallbackUtils, before any
        // file is read.
        parentFunction = (ICallbackUtils)context;

        // 先讀取舊資料 再背景執行新資料讀取
        readMemoAndTeam();
        // Set even when the file was missing, because readMemoAndTeam catches IOException itself.
        isHaveInfo = true;

        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                getMemoList();
            }
        });

    }

    /**
     * FileWriter opened without the append flag truncates, so the file is replaced by the message.
     * This runs on the executor thread, so the Callback does too; a write failure skips both the
     * reload and the Callback.
     */
    private void saveIt(String message){
        try {
            String path = context.getFilesDir() + ApplicationShare.getCommonList().getMemoString();
            File fp = new File(path);

            FileWriter fileWriter = new FileWriter(fp);
            fileWriter.append(message);
            fileWriter.flush();
            fileWriter.close();

            nslog("get new team and memo");

            // 因為更新了檔案, 需要重新讀取資料
            readMemoAndTeam();

            if (callback != null){
                callback.getMemoDidFinish();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private void getMemoList(){
        String addrString = ApplicationShare.getCommonList().getMemoUrl();

        TaskParams taskParam = new TaskParams();
        taskParam.setUrlString(addrString);
        taskParam.setTag(101);

        TaskReturn taskReturn;
        try {
            taskReturn = NetworkHelper.get(taskParam);

            if (taskReturn.getResponseCode() == 200){
                String compressedStre = taskReturn.getResponseMessage();
                // The response body is compressed text; once decompressed it is the JSON that is
                // saved to disk.
                String decompreesString = CommonFunction.decompress(compressedStre);

                saveIt(decompreesString);
                // saveIt has already reloaded, so this parses the same file a second time.
                readMemoAndTeam();

                // Tells the hosting context that a refresh finished, after the new data is in
                // place; this still runs on the worker thread.
                parentFunction.callBackFunction(9009);
            }
        } catch (Exception e) {
            // On any failure the data loaded earlier from disk stays in use.
            nslog(e.getLocalizedMessage());
        }


    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Runs on the caller's thread and needs the context set first. Lines are joined without line
     * breaks, which JSON tolerates.
     */
    public void readMemoAndTeam() {
        nslog("reload memo and team");
        // Makes sure the doctor folder exists before the memo file is read.
        checkDoctorFile();

        String path = context.getFilesDir() + ApplicationShare.getCommonList().getMemoString();
        File fp = new File(path);

        try {
            BufferedReader reader=new BufferedReader(new FileReader(fp));

            String line;
            StringBuilder responseData = new StringBuilder();
            while((line = reader.readLine()) != null) {
                responseData.append(line);
            }
            reader.close();

            Gson gson = new Gson();
            memoItem = gson.fromJson(responseData.toString(), AppMemoItem.class);
            parseTeamData(memoItem);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds fresh maps and assigns the fields only once each is complete, so a getter returns
     * either the old map or the finished new one.
     */
    private void parseTeamData(AppMemoItem appMemoItem){
        // single doctor
        HashMap<String, TeamItem> teamItemHashMapSingle = new HashMap<>();

        // get team list by dept
        HashMap<String, ArrayList<TeamItem>> teamItemListHashMap = new HashMap<>();
        for (TeamItem item: appMemoItem.getTeamlist()) {
            // With duplicate doctor names, the later team entry wins.
            teamItemHashMapSingle.put(item.getName(), item);

            ArrayList<TeamItem> itemList;
            String deptName = item.getDeptName();

            if (teamItemListHashMap.containsKey(deptName)){
                itemList = teamItemListHashMap.get(deptName);
            }else {
                itemList = new ArrayList<>();
            }

            itemList.add(item);
            teamItemListHashMap.put(deptName, itemList);
        }

        // save for later use
        teamItemByDoctorName = teamItemHashMapSingle;
        teamItemListByDept = teamItemListHashMap;

        // get team list by group
        if (appMemoItem.getGroupname() == null){
            return;
        }

        HashMap<String, List<TeamItem>> teamListByGroup = new HashMap<>();

        for (TeamItem item: appMemoItem.getTeamlist()){
            // Group keys are decimal strings of the group ID.
            String divSystemNo = String.valueOf(item.getGroupID());

            List<TeamItem> itemList;

            // 判断是否存在键
            if (teamListByGroup.containsKey(divSystemNo)) {
                // 获取列表
                itemList = teamListByGroup.get(divSystemNo);
            } else {
                // 如果HashMap中没有该键，创建一个新的列表
                itemList = new ArrayList<>();
            }

            itemList.add(item);
            teamListByGroup.put(divSystemNo, itemList);

        }

        ArrayList<DivSystemInfoItem> list = new ArrayList<>();
        // TreeSet sorts the keys as strings, so group "10" comes before group "2".
        TreeSet<String> treeSet = new TreeSet<String>(teamListByGroup.keySet());

        for (String sys: treeSet){
            nslog(sys);
            List<TeamItem> teamItems = teamListByGroup.get(sys);
            DivSystemInfoItem divSystemItem = new DivSystemInfoItem();
            divSystemItem.setDivSystem(sys);
            // Groups are numbered from 1, so group 3 reads groupname.get(2); groupname needs at
            // least as many entries as the largest group number.
            int orderItem = Integer.parseInt(sys);
            orderItem--;

            // 群組編號從 1 開始
            divSystemItem.setDivSystemName(appMemoItem.getGroupname().get(orderItem));
            ArrayList<DivListInfoItem> divItems = new ArrayList<>();

            Set<String> divDoneSet = new HashSet<>();

            // Each department appears once per group, in team-list order, taking its ID from the
            // first team seen with that name.
            for (TeamItem item: teamItems){
                // 判断是否重复
                String deptName = item.getDeptName();
                if (divDoneSet.contains(deptName)){
                    continue;
                }
                divDoneSet.add(deptName);

                DivListInfoItem infoItem = new DivListInfoItem();
                infoItem.setDivNo(item.getDeptID());
                infoItem.setDivName(deptName);
                divItems.add(infoItem);
            }

            divSystemItem.setDivListInfoItems(divItems);
            list.add(divSystemItem);
        }

        teamDivSystemInfoItems = list;
    }

    /**
     * Unzips doctor.zip from the assets into the files directory only when no doctor entry exists
     * there. Unzip errors are only printed, so the memo read still goes ahead.
     */
    private void checkDoctorFile() {
        String path = context.getFilesDir() + "/doctor";
        File fp = new File(path);
        if (!fp.exists()){
            try {
                UnzipAssets.unZip(context, "doctor.zip", context.getFilesDir().toString(),true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Type 0 is the startup message and type 1 the booking message. Each is offered only the first
     * time its type is asked for on this instance, even when too short to show; other types show
     * nothing.
     */
    public void showPopupMessage(Context context, int type){
        String message = null;
        switch (type){
            case 0:
                message = memoItem.getStartupMessage();

                if (isShowStartUP){
                    isShowStartUP = false;
                }else {
                    message = null;
                }
                break;
            case 1:
                message = memoItem.getBookingMessage();

                if (isShowBooking){
                    isShowBooking = false;
                }else {
                    message = null;
                }

                break;
            default:
                break;
        }

        // Messages of four characters or fewer are not shown.
        if (message != null && message.length() > 4){
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("特別通知");
            builder.setMessage(message);

            // The listener does nothing; the dialog simply closes on click.
            builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();
        }

    }

    /**
     * Null is skipped, as when an exception's getLocalizedMessage returns null.
     */
    public void nslog(String log){
        if (log != null){
            Log.d(this.getClass().getSimpleName(), log);
        }
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public AppMemoItem getMemoItem() {
        return memoItem;
    }

    public HashMap<String, TeamItem> getTeamItemByDoctorName() {
        return teamItemByDoctorName;
    }

    public HashMap<String, ArrayList<TeamItem>> getTeamItemListByDept() {
        return teamItemListByDept;
    }

    public ArrayList<DivSystemInfoItem> getTeamDivSystemInfoItems() {
        return teamDivSystemInfoItems;
    }

    /**
     * True once startToGetData has done its first local read.
     */
    public boolean isHaveInfo() {
        return isHaveInfo;
    }

    /**
     * Set this before the network refresh finishes to be notified from saveIt.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
