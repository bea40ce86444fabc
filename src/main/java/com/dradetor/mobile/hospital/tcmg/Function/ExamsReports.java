/*
 * Turns the shared lab exam tree into a flat, expandable list of lab, code group, exam code and
 * result detail rows. createShowList walks the tree held by share.examsHelper and emits one
 * ExameShowItem for each visible node, carrying the indices that locate that node. MyCustomAdapter
 * resolves those indices back into the tree to draw each row, and the click listener flips
 * expansion flags on the tree and rebuilds the list. The flags on the tree are the only expansion
 * state, and both the adapter and the listener look rows up through the showList field.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.Exams.CodeDetail;
import com.dradetor.mobile.library.data.Exams.CodeGroup;
import com.dradetor.mobile.library.data.Exams.ExameCellType;
import com.dradetor.mobile.library.data.Exams.ExameShowItem;
import com.dradetor.mobile.library.data.Exams.ExamsCode;
import com.dradetor.mobile.library.data.Exams.LabExam;

import java.util.ArrayList;

public class ExamsReports extends CommonFunctionCallBackActivity {


    private ListView base;
    /**
     * Rows currently on screen; ListView positions index this list directly, so it has to match
     * the adapter's contents after every rebuild.
     */
    private ArrayList<ExameShowItem> showList;

    private MyCustomAdapter myCustomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lab_and_report);
        ApplicationShare.getCommonList().setupTheme(this);

        showList = new ArrayList<>();

        base = (ListView)findViewById(R.id.base);
        base.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ExameShowItem item = showList.get(position);
                LabExam labExam = share.examsHelper.getLabExams().get(item.getLabIndex());
                // Only LAB and GROUP rows toggle anything; clicks on CODE rows, and on CODE_DETAIL
                // rows through the default branch, change nothing.
                switch (item.getType()) {
                    case LAB:
                        // Flipping the flag alone changes nothing on screen; the rebuild below
                        // turns it into added or removed rows.
                        labExam.setExtend(!labExam.isExtend());
                        createShowList();
                        break;
                    case GROUP:
                        // toggling a group expands or collapses all of its codes as well
                        CodeGroup codeGroup = labExam.getCodeGroupList().get(item.getGroupIndex());
                        boolean extend = !codeGroup.isExtend();
                        codeGroup.setExtend(extend);
                        // Code rows cannot be toggled by a click, so copying the group's state
                        // onto its codes is what makes their detail rows appear when the group
                        // opens and disappear when it closes.
                        for (ExamsCode examsCode:codeGroup.getCodeList()) {
                            examsCode.setExtend(extend);
                        }
                        createShowList();
                        break;
                    case CODE:
                        break;
                    default:
                        break;
                }
            }
        });

        myCustomAdapter = new MyCustomAdapter(this, R.layout.labs_group_cell, showList);
        base.setAdapter(myCustomAdapter);

        createShowList();
    }

    /**
     * Depth-first walk that adds a node's children only when that node is expanded and has any,
     * numbering siblings from 0 at each level. Example: lab 0 expanded with groups 0 and 1, group
     * 0 expanded with one code that holds two details, and lab 1 collapsed, gives LAB(0),
     * GROUP(0,0), CODE(0,0,0), DETAIL(0,0,0,0), DETAIL(0,0,0,1), GROUP(0,1), LAB(1), for seven
     * rows.
     */
    public void createShowList() {
        ArrayList<ExameShowItem> list = new ArrayList<>();
        int labIndex = 0;
        for (LabExam labExam : share.examsHelper.getLabExams()) {
            list.add(new ExameShowItem(ExameCellType.LAB, labIndex));
            if( labExam.isExtend() && !labExam.getCodeGroupList().isEmpty()) {
                int groupIndex = 0;
                for (CodeGroup codeGroup : labExam.getCodeGroupList()) {
                    list.add(new ExameShowItem(ExameCellType.GROUP, labIndex, groupIndex));
                    if (codeGroup.isExtend() && !codeGroup.getCodeList().isEmpty()) {
                        int codeIndex = 0;
                        for (ExamsCode examsCode : codeGroup.getCodeList()) {
                            list.add(new ExameShowItem(ExameCellType.CODE, labIndex, groupIndex, codeIndex));
                            if (examsCode.isExtend() && !examsCode.getDetailList().isEmpty()) {
                                int detailIndex = 0;
                                for (CodeDetail codeDetail : examsCode.getDetailList()) {
                                    list.add(new ExameShowItem(ExameCellType.CODE_DETAIL, labIndex, groupIndex, codeIndex, detailIndex));
                                    detailIndex++;
                                }
                            }
                            codeIndex++;
                        }
                    }
                    groupIndex++;
                }
            }
            labIndex++;
        }

        // The field is swapped before the adapter is refilled because getView and the click
        // listener look rows up in showList by position.
        showList = list;

        // clear and addAll act on the adapter's own backing list, which is the list first passed
        // to its constructor rather than this new one; afterwards both hold the same items in the
        // same order.
        myCustomAdapter.clear();
        myCustomAdapter.addAll(showList);
        myCustomAdapter.notifyDataSetChanged();
    }


    /**
     * Draws each ExameShowItem by resolving its indices against the current exam tree, so a row
     * shows the tree's present names and flags rather than a copy.
     */
    public class MyCustomAdapter extends ArrayAdapter<ExameShowItem> {

        public MyCustomAdapter(Context context, int textViewResourceId,  ArrayList<ExameShowItem> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();

            View p;

            ExameShowItem item = showList.get(position);
            // Every stored index must still be valid in the tree; if the tree's lists shrank after
            // the last createShowList, the get calls throw IndexOutOfBoundsException.
            LabExam labExam = share.examsHelper.getLabExams().get(item.getLabIndex());

            switch (item.getType()) {
                case LAB:
                    p = inflater.inflate(R.layout.labs_lab_cell, parent, false);
                    TextView labTextView = (TextView) p.findViewById(R.id.labTextView);
                    labTextView.setText(labExam.getLabGroupName());
                    ImageView labImageView = (ImageView) p.findViewById(R.id.backgroundImageView);
                    // Expanded and collapsed labs get different background images, and group rows
                    // below follow the same pattern.
                    if(labExam.isExtend()) {
                        labImageView.setImageResource(R.mipmap.exams_01_02);
                    }else{
                        labImageView.setImageResource(R.mipmap.exams_01_01);
                    }

                    return p;
                case GROUP:
                    p = inflater.inflate(R.layout.labs_group_cell, parent, false);
                    CodeGroup codeGroup = labExam.getCodeGroupList().get(item.getGroupIndex());
                    TextView groupTextView = (TextView) p.findViewById(R.id.groupTextView);
                    groupTextView.setText(codeGroup.getCodeGroupName());
                    ImageView groupImageView = (ImageView) p.findViewById(R.id.backgroundImageView);
                    if(codeGroup.isExtend()) {
                        groupImageView.setImageResource(R.mipmap.exams_02_02);
                    }else{
                        groupImageView.setImageResource(R.mipmap.exams_02_01);
                    }

                    return p;
                case CODE:
                    p = inflater.inflate(R.layout.labs_code_cell, parent, false);
                    CodeGroup codeGroup2 = labExam.getCodeGroupList().get(item.getGroupIndex());
                    ExamsCode examsCode = codeGroup2.getCodeList().get(item.getCodeIndex());
                    TextView nameTextView = (TextView) p.findViewById(R.id.nameTextView);
                    nameTextView.setText(examsCode.getCodeName());
                    TextView referenceTextView = (TextView) p.findViewById(R.id.referenceTextView);
                    referenceTextView.setText(examsCode.getReference());

                    return p;
                // This branch draws CODE_DETAIL rows, the only other type createShowList produces.
                default:
                    p = inflater.inflate(R.layout.labs_detail_cell, parent, false);
                    CodeGroup codeGroup3 = labExam.getCodeGroupList().get(item.getGroupIndex());
                    ExamsCode examsCode3 = codeGroup3.getCodeList().get(item.getCodeIndex());
                    CodeDetail codeDetail = examsCode3.getDetailList().get(item.getDetailIndex());

                    TextView dateTextView = (TextView) p.findViewById(R.id.dateTextView);
                    dateTextView.setText(codeDetail.getReportDate());
                    TextView hospitalTextView = (TextView) p.findViewById(R.id.hospitalTextView);
                    hospitalTextView.setText(codeDetail.getHosName());

                    // A hospital name containing one of two fixed substrings gets a matching
                    // background; if both match, the second check wins because it runs last.
                    if(codeDetail.getHosName().contains("天成")) {
                        hospitalTextView.setBackgroundResource(R.mipmap.exams_05_ym);
                    }

                    if(codeDetail.getHosName().contains("天祥")) {
                        hospitalTextView.setBackgroundResource(R.mipmap.exams_05_th);
                    }

                    TextView answerTextview = (TextView) p.findViewById(R.id.answerTextview);
                    answerTextview.setText(codeDetail.getExameValue());

                    // Normal results use the normal text colour, and every other result is shown
                    // in red.
                    if (codeDetail.isNormal()) {
                        answerTextview.setTextColor(getResources().getColor(R.color.normalText));
                    } else {
                        answerTextview.setTextColor(getResources().getColor(R.color.red));
                    }

                    return p;

            }

        }

    }

}
