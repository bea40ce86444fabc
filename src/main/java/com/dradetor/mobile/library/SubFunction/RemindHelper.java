/*
 * Keeps a list of appointment reminders in SharedPreferences and mirrors each one as a local alarm
 * and as a remote registration tied to the push token. The constructor loads the stored list,
 * drops reminders whose day has passed, re-arms alarms for the rest, and re-registers any reminder
 * stored under an older token before writing the list back. Adding and removing follow the same
 * order: update allremind and persist it, set or cancel the AlarmManager alarm, then post
 * addRemind or deleteRemind on a background task. Both remote calls build the same key from date
 * and time slot.
 */
package com.dradetor.mobile.library.SubFunction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.RemindItem;
import com.dradetor.mobile.library.network.NetworkHelper;
import com.dradetor.mobile.library.network.TaskParams;
import com.dradetor.mobile.library.network.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class RemindHelper {
    private String pushID;
    /**
     * Preference key under which the list is stored as newline-separated reminder strings.
     */
    private final String PreferencesKey = "remindList";

    private final Context context;
    private final String sharePreferencesName;
    private ArrayList<RemindItem> allremind;

    /**
     * Used as a set of check strings; getAllRemindMap rebuilds it from allremind on every call.
     */
    private HashMap<String,String> allRemindMap=new HashMap<>();


    public RemindHelper(String pushID,Context context,String sharePreferencesName){
        this.pushID=pushID;
        this.context=context;
        this.sharePreferencesName=sharePreferencesName;
        remindListReader();
    }

    private void remindListReader(){
        allremind = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        // A missing entry reads as "null", which the endsWith test treats as an empty list. The
        // token stored in preferences replaces the pushID passed to the constructor.
        String toParse = sharedPreferences.getString(PreferencesKey, "null");
        pushID = sharedPreferences.getString("token", "null");
        if (!toParse.endsWith("null")) {
            String[] store = toParse.split("\n");
            for (int i = 0; i < store.length; i++) {
                // Lines without '#' are skipped rather than parsed.
                int t = store[i].indexOf("#");
                if (t > -1) {
                    RemindItem temp = new RemindItem();
                    temp.parseRemindString(store[i]);
                    allremind.add(temp);
                }
            }
        }
        Calendar t = Calendar.getInstance(Locale.TAIWAN);
        // Dates are packed as year*1000000 + month*1000 + day so integer order matches calendar
        // order; year 2024, month 3, day 15 gives 2024003015. Calendar months are zero-based,
        // hence the +1.
        int currentTimeInt = (t.get(Calendar.YEAR)) * 1000000 + (t.get(Calendar.MONTH) + 1) * 1000 + t.get(Calendar.DATE);
        int code = 0;
        for (int i = 0; i < allremind.size(); i++) {
            RemindItem temp = allremind.get(i);
            int tY = temp.getYear();
            // Years below 1000 are shifted by 1911 before comparing with the current year, e.g.
            // 113 becomes 2024.
            if (tY < 1000) tY += 1911;
            int date = tY * 1000000 + temp.getMonth() * 1000 + temp.getDay();
            // Past reminders are removed and i is stepped back so the element that slid into slot
            // i is not skipped; code counts every change so the list is rewritten only when
            // something changed.
            if (date < currentTimeInt) {
                allremind.remove(i);
                i--;
                code++;
            }
            // Reminders due today or later get their alarm set again, and any whose stored token
            // differs from pushID are deleted remotely under the old token and added again under
            // the new one.
            if (date >= currentTimeInt) {
                localNotificationCreate(allremind.get(i));
                String tokenString = temp.getTokenString();
                if (!tokenString.equals(pushID)) {
                    Log.d("sam", "pushID is changed, old is " + temp.getTokenString() + "new is " + pushID);
                    remoteRemindListRemove(temp);
                    temp.setTokenString(pushID);
                    remoteRemindListAdd(temp);
                    code++;
                }
            }
        }
        if (code != 0) {
            remindListWriter();
        }
    }

    private void remindListWriter(){
        // Each reminder is followed by a newline, matching the split in remindListReader; apply
        // stores the text without blocking the caller.
        final StringBuilder builder=new StringBuilder();
        for(int i=0;i<allremind.size();i++){
            builder.append(allremind.get(i).toRemindString());
            builder.append("\n");
        }
        SharedPreferences sharedPreferences=context.getSharedPreferences(sharePreferencesName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(PreferencesKey, builder.toString()).apply();
    }

    public boolean remindListAdd(RemindItem input){
        // The current token is stamped on the item before storing, so the persisted line and the
        // remote registration carry the same token.
        input.setTokenString(pushID);
        allremind.add(input);
        remindListWriter();
        localNotificationCreate(input);
        remoteRemindListAdd(input);
        return true;
    }

    private void remoteRemindListAdd(RemindItem input){
        int tY=input.getYear();
        if(tY<1000)tY+=1911;
        // Key is the four-digit year, two-digit month and day, then the time slot: year 113, month
        // 3, day 5, slot 1 gives 202403051. The task splits the joined argument on ':' and takes
        // the second piece as the token, and parses the unit as the zone that picks the remind
        // URL.
        String keyWithData = String.format(Locale.TAIWAN,"%04d%02d%02d%d", tY, input.getMonth(), input.getDay(),input.getTime());
        CreateRemoteNotification addRemindTask = new CreateRemoteNotification();
        addRemindTask.execute(keyWithData + ":" + input.toRemoteString(), String.valueOf(input.getUnit()));
    }

    public boolean remindListRemove(RemindItem input){
        input.setTokenString(pushID);
        for(int i=0;i<allremind.size();i++){
            // Stored items are matched by check string and input becomes the removed stored
            // instance, so the alarm and remote removal below use the stored data.
            if(input.toCheckString().equals(allremind.get(i).toCheckString())){
                input = allremind.remove(i);
            }
        }
        localNotificationRemove(input);
        remoteRemindListRemove(input);
        remindListWriter();
        return true;
    }

    private void remoteRemindListRemove(RemindItem input){
        int tY=input.getYear();
        if(tY<1000)tY+=1911;
        String keyWithData = String.format(Locale.TAIWAN,"%04d%02d%02d%d", tY, input.getMonth(), input.getDay(),input.getTime());
        cancalRemoteNotification removeRemindTask = new cancalRemoteNotification();
        removeRemindTask.execute(keyWithData + ":" + input.toRemoteString(), String.valueOf(input.getUnit()));
    }

    /**
     * Posts method addRemind with key and token to the zone's remind URL; the response only goes
     * to nslog, so the caller never learns of a failure.
     */
    public class CreateRemoteNotification extends AsyncTask<String,Void,Void>{

        @Override
        protected Void doInBackground(String... arg) {
            String[] info = arg[0].split(":");
            String keyString = info[0];
            String tokenString = info[1];
            int zone= Integer.valueOf(arg[1]);
            String urlString = ApplicationShare.getCommonList().getRemindUrl(zone);
            TaskParams params = new TaskParams();
            params.setUrlString(urlString);
            params.setTag(101);
            params.getParams().put("key",keyString);
            params.getParams().put("method","addRemind");
            params.getParams().put("token", tokenString);
            try {
                TaskReturn taskReturn = NetworkHelper.post(params);
                nslog(String.valueOf(taskReturn.getResponseCode()));
                if(taskReturn.getResponseCode()==200){
                    nslog(taskReturn.getResponseMessage());
                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }

        @Override
        public void onPreExecute(){

        }
    }

    /**
     * Same request as CreateRemoteNotification except that the method is deleteRemind.
     */
    public class cancalRemoteNotification extends AsyncTask<String,Void,Void>{

        @Override
        protected Void doInBackground(String... arg) {
            String[] info = arg[0].split(":");
            String keyString = info[0];
            String tokenString = info[1];
            int zone= Integer.parseInt(arg[1]);
            String urlString = ApplicationShare.getCommonList().getRemindUrl(zone);
            TaskParams params = new TaskParams();
            params.setUrlString(urlString);
            params.setTag(101);
            params.getParams().put("key",keyString);
            params.getParams().put("method","deleteRemind");
            params.getParams().put("token", tokenString);
            try {
                TaskReturn taskReturn = NetworkHelper.post(params);
                nslog(String.valueOf(taskReturn.getResponseCode()));
                if(taskReturn.getResponseCode()==200){
                    nslog(taskReturn.getResponseMessage());
                }
            } catch (Exception e) {
                nslog(e.getMessage());
            }
            return null;
        }

        @Override
        public void onPreExecute(){

        }
    }

    private boolean localNotificationCreate(RemindItem input){
        int tY=input.getYear();
        if(tY<1000)tY+=1911;
        // Time slot 0, 1 or 2 picks an alarm hour of 8, 12 or 17 on the reminder day; any other
        // slot throws ArrayIndexOutOfBoundsException.
        int[] remindTime={8,12,17};
        Calendar targetTime=Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        targetTime.set(Calendar.YEAR,tY);
        targetTime.set(Calendar.MONTH, input.getMonth()-1);
        targetTime.set(Calendar.DAY_OF_MONTH,input.getDay());
        targetTime.set(Calendar.HOUR_OF_DAY,remindTime[input.getTime()]);
        targetTime.set(Calendar.MINUTE,00);
        targetTime.set(Calendar.SECOND, 00);
        String contentString=String.format(Locale.TAIWAN,
                "提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d",
                input.getMonth(),input.getDay(),input.getDeptName(),input.getDocName(),input.getRegisterNo());
        Calendar currentTime=Calendar.getInstance(TimeZone.getTimeZone("Asia/Taipei"));
        // Alarms are set only for moments still ahead, so a slot-0 reminder for today loaded at 9
        // o'clock gets none. The request code toLocalRemindID lets localNotificationRemove rebuild
        // the same PendingIntent.
        if(targetTime.getTimeInMillis()>currentTime.getTimeInMillis()){
            Intent myIntent = new Intent(context, AlarmReceiver.class);
            myIntent.putExtra("notification content",contentString);
            PendingIntent pendingIntent;
            if(Build.VERSION.SDK_INT>=31){
                pendingIntent = PendingIntent.getBroadcast(context, input.toLocalRemindID(), myIntent,PendingIntent.FLAG_MUTABLE);
            }
            else{
                pendingIntent = PendingIntent.getBroadcast(context, input.toLocalRemindID(), myIntent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            }
            AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP,targetTime.getTimeInMillis(),pendingIntent);
        }
        return true;
    }

    private boolean localNotificationRemove(RemindItem input){
        String contentString=String.format(Locale.TAIWAN,
                "提醒您今日(%d/%d)預約掛號的資訊為%s%s醫生，就診號為%d",
                input.getMonth(),input.getDay(),input.getDeptName(),input.getDocName(),input.getRegisterNo());
        // The intent and request code are rebuilt as in localNotificationCreate, since
        // AlarmManager.cancel only cancels an alarm whose PendingIntent matches.
        Intent myIntent = new Intent(context, AlarmReceiver.class);
        myIntent.putExtra("notification content",contentString);
        PendingIntent pendingIntent;
        if(Build.VERSION.SDK_INT>=31){
            pendingIntent = PendingIntent.getBroadcast(context, input.toLocalRemindID(),myIntent,PendingIntent.FLAG_MUTABLE);
        }
        else {
            pendingIntent = PendingIntent.getBroadcast(context, input.toLocalRemindID(),myIntent,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        }
        AlarmManager alarmManager=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        return true;
    }

    /**
     * Discards every message, so the network tasks' logging has no effect.
     */
    public void nslog(String message){
    }

    public String getPushID() {
        return pushID;
    }

    public void setPushID(String pushID) {
        this.pushID = pushID;
    }

    public ArrayList<RemindItem> getAllremind() {
        return allremind;
    }

    public void setAllremind(ArrayList<RemindItem> allremind) {
        this.allremind = allremind;
    }

    public HashMap<String,String> getAllRemindMap(){
        // Values are empty strings and only the keys matter; a lookup that returns null means the
        // item is not stored yet.
        allRemindMap.clear();
        for(RemindItem item:allremind){
            allRemindMap.put(item.toCheckString(),"");
        }
        return allRemindMap;
    }

    public void setAllRemindMap(HashMap<String, String> allRemindMap) {
        this.allRemindMap = allRemindMap;
    }

    public void addRemindData(ArrayList<RemindItem> inputList){
        for(RemindItem item:inputList){
            // Only items not already stored are added. The remind number is the register number
            // minus 5 with a floor of 1: register number 3 gives 1, 12 gives 7.
            if(getAllRemindMap().get(item.toCheckString())==null){
                int previousInt=item.getRegisterNo();
                if(previousInt<6)item.setRemindNo(1);
                else item.setRemindNo(previousInt-5);
                remindListAdd(item);
            }
        }
    }
}
