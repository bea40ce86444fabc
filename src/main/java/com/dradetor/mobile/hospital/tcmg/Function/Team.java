/*
 * Lists the doctors of one department, named by the SelectDept intent extra, through
 * TeamListAdapter and lets the user book one. The adapter calls refresh when a row's detail
 * toggles change and calls booking when a bookable name is tapped. booking starts a GetOPDSchedule
 * fetch kept on the shared application object. getOPDScheduleDidFinish opens OnLineClinicHourList
 * when the schedule has entries, and a RESULT_OK coming back from that screen closes this one as
 * well.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.TimeTable.OnLineClinicHourList;
import com.dradetor.mobile.library.SubFunction.GetOPDSchedule;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunction;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.TeamItem;

import java.util.ArrayList;

public class Team extends CommonFunctionCallBackActivity implements TeamListAdapter.Callback, GetOPDSchedule.Callback {

    private ListView base;
    private TeamListAdapter teamAdapter;
    private ArrayList<TeamItem> docList;

    /**
     * Intent extra key under which callers pass the department name used to pick the doctor list.
     */
    public static final String SelectDept = "Select Dept";
    private String deptNameString;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
        setContentView(R.layout.team);
        ApplicationShare.getCommonList().setupTheme(this);
        deptNameString = getIntent().getStringExtra(SelectDept);
        
        share= (ApplicationShare)this.getApplication();
        share.setGotoNextPage(false);

        base = (ListView) findViewById(R.id.base);
        docList = new ArrayList<>();
        // These are the same item objects held in the shared memo list, so their P1 to P3 flags
        // are cleared here to drop toggle state left from an earlier visit. A list for
        // deptNameString must exist.
        for (TeamItem item: share.getMemoList.getTeamItemListByDept().get(deptNameString)) {
            item.setP1(false);
            item.setP2(false);
            item.setP3(false);
            docList.add(item);
        }
        teamAdapter = new TeamListAdapter(context, R.layout.teamitem, docList);
        teamAdapter.setCallback(context);
        base.setAdapter(teamAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            share.setGotoNextPage(true);
            finish();
        }
        else if (resultCode == 1002) {
            this.onUserLeaveHint();
        }
    }

    // Callback
    @Override
    public void refresh() {
        teamAdapter.notifyDataSetChanged();
    }

    @Override
    public void booking(TeamItem data) {
        showCover(
                "醫療團隊",
                this.getString(R.string.get_clinic_table_info_tip)
        );
        // The cover is shown before this check. For a bookable doctor it stays up until
        // getOPDScheduleDidFinish hides it, and the fetcher is created once and reused across
        // bookings.
        if (data.canBooking()) {
            if (share.getOPDSchedule == null) {
                share.getOPDSchedule = new GetOPDSchedule(share.getMemoList.getMemoItem());
            }
            share.getOPDSchedule.startToGetData(context,data.getId(),data.getDeptID(),share.getMemoList.getMemoItem().getBookingday());
            return;
        }
        else {
            hideCover();
            CommonFunction.showAlertDialog(
                    context,
                    "醫療團隊",
                    "沒有該醫師的門診資訊"
            );
        }
    }

    @Override
    public void getOPDScheduleDidFinish(boolean success, String msg) {
        // The cover is hidden on every outcome. An empty schedule is treated like a missing one
        // and shows the same no-information alert instead of opening the hour list.
        hideCover();
        if (success) {
            if (share.getOPDSchedule.getScheduleData().size() == 0) {
                CommonFunction.showAlertDialog(
                        context,
                        "醫療團隊",
                        "沒有該醫師的門診資訊");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(Team.this,OnLineClinicHourList.class);
            // The flag is set before the hour-list screen starts; a RESULT_OK from that screen
            // later closes this activity in onActivityResult.
            share.setGotoNextPage(true);
            startActivityForResult(intent,0);
        }
        else {
            CommonFunction.showAlertDialog(
                    context,
                    "醫療團隊",
                    "尚未取得門診表資訊，可能是網路問題，請稍候再試。"
            );
        }
    }
}
