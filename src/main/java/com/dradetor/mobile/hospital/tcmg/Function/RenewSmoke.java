/*
 * Loads a questionnaire stored as a JSON list of ContentDataItem, flattens it into ShowCellInfo
 * rows for a ListView, lets the user answer it, and uploads the answers. createShowList turns
 * contents into rows: each row's section code picks the builder in AnswerResponderAdapter.getView,
 * and its index points back into contents. Choice clicks run countType3, then createShowList, then
 * updateData, so score rows and the set of visible follow-up questions stay in step with the
 * answers. The confirm row checks visible questions with checkOutInput; on success,
 * prepareDataAndUpload sends fromDB-keyed strings and finishes with result code AfterRenewSmoke.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.SmokeHelper;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.library.data.Questionaires.Answer;
import com.dradetor.mobile.library.data.Questionaires.ContentDataItem;
import com.dradetor.mobile.library.data.Questionaires.Option;
import com.dradetor.mobile.library.data.Questionaires.ShowCellInfo;
import com.dradetor.mobile.library.data.Questionaires.TitleDataItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Activity that owns the parsed questionnaire and its row list; the row builders from
 * createType3Row on are activity methods, so the adapter calls them and they reach contents,
 * showCells and the list helpers directly.
 */
public class RenewSmoke  extends CommonFunctionCallBackActivity {
    /**
     * Alias of the activity, used by dialogs created inside anonymous listeners where this would
     * be the listener.
     */
    final Context context = this;
    /**
     * Only carries the file name here; createType2Row uses it as the folder for images.
     */
    private TitleDataItem questionaire;
    /**
     * Parsed items; ShowCellInfo.getIndex values and getSum entries are positions in this list, so
     * its order must not change after createShowList runs.
     */
    private ArrayList<ContentDataItem> contents;
    private String targetFileName;
    /**
     * Intent extra key under which the caller passes the questionnaire file name.
     */
    public final static String Intent_FileName = "surveyName";
    /**
     * Result code handed to setResult after a successful upload.
     */
    public final static int AfterRenewSmoke=9997;
    private ListView base;
    private AnswerResponderAdapter responderAdapter;
    /**
     * Flattened row list; createShowList replaces it with a new list instead of editing it in
     * place.
     */
    private ArrayList<ShowCellInfo> showCells;
    /**
     * Positions in contents of score items (type 3), filled by createShowList and walked by
     * countType3.
     */
    private ArrayList<Integer> type3CountIndexList;
    /**
     * Screen width in pixels, used as the display width of image rows.
     */
    private int screenWidth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android rejects the request
        // once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.q_responder);
        ApplicationShare.getCommonList().setupTheme(this);
        Intent passedIntent = getIntent();
        targetFileName = passedIntent.getStringExtra(Intent_FileName);
        questionaire = new TitleDataItem();
        questionaire.setFileName(targetFileName);
        showCells = new ArrayList<ShowCellInfo>();
        type3CountIndexList = new ArrayList<Integer>();
        base = (ListView) findViewById(R.id.base);
        // Row clicks are only logged; answers are taken through the buttons and inputs inside each
        // row.
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                share.cf.nslog(String.format("click %d", position));
            }
        });
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        // Runs last because it needs base, showCells, type3CountIndexList and targetFileName set
        // above.
        prepareAllQuestionaireInfo();
    }
    /**
     * Called only after the server reports success; sets the result code and the shared
     * go-to-next-page flag before closing.
     */
    public void returnSelectPage(){
        setResult(AfterRenewSmoke);
        share.setGotoNextPage(true);
        finish();
    }
    /**
     * Re-reads and re-parses the file, so contents is reassigned and any answers held only in
     * memory are replaced by what the file holds; the reload button relies on this.
     */
    public void prepareAllQuestionaireInfo(){
        showCells.clear();
        String contentInFile = share.smokeHelper.readSmokeFile(targetFileName);
        // Content of 10 characters or fewer is treated as no questionnaire: an error dialog is
        // shown and the user is sent back to the menu.
        if(contentInFile.length()>10){
            Gson gson = new Gson();
            Type listType = new TypeToken<List<ContentDataItem>>(){}.getType();
            contents = gson.fromJson(contentInFile, listType);
            for (ContentDataItem c:contents){//按照妳儲存的順序，把選過的找出來
                // Items with no saved values array get no entries, so their multi-choice rows
                // start with nothing selected.
                if(c.getValues()!=null) {
                    for (int value : c.getValues()) {
                        c.setValuesMap(value);
                    }
                }
            }
            // countType3 is not run on load, so score rows show the value_text stored in the file
            // until a choice is changed.
            createShowList();
            // A new adapter is bound on every load, so a reload drops the previous rows
            // completely.
            responderAdapter = new AnswerResponderAdapter(this, showCells);
            base.setAdapter(responderAdapter);
        }else {
            showAlertDialog("錯誤", "問卷檔案內容不存在", new Callback() {
                @Override
                public void userSelect(boolean userChooseOkay) {
                    backToMenu();
                }
            });
        }
    }
    /**
     * Maps each ShowCellInfo to a row view by its section; dataList is swapped wholesale through
     * updateData.
     */
    public class AnswerResponderAdapter extends BaseAdapter{
        private ArrayList<ShowCellInfo> dataList;
        private final Context context;
        public AnswerResponderAdapter(Context context,ArrayList<ShowCellInfo> values){
            this.context = context;
            dataList = values;
        }
        /**
         * Takes the list just built by createShowList and redraws every row from it.
         */
        public void updateData(ArrayList<ShowCellInfo> showCells) {
            dataList = showCells;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {return dataList.size();}
        @Override
        public Object getItem(int position){return dataList.get(position);}
        @Override
        public long getItemId(int position){return position;}
        /**
         * Inflates a new row on every call and never reuses convertView, so each row is rebuilt
         * from the current state of its ContentDataItem.
         */
        @Override
        public View getView(int position, View convertView,final ViewGroup parent) {
            LayoutInflater inflater = (getLayoutInflater());
            final ShowCellInfo info = dataList.get(position);
            // The trailing button row carries index contents.size(), so it gets a blank item; with
            // 12 items, the button row index is 12 and falls to new ContentDataItem().
            final ContentDataItem item  = (contents.size()>info.getIndex()?contents.get(info.getIndex()):new ContentDataItem());
            // Sections 0 and 1 are text, 2 an image, 3 a score, 4 a question caption, 41 to 45
            // answer inputs (action plus 40), and 5 the buttons; any other code yields null.
            switch(info.getSection()){
                case 0:
                case 1:{
                    return createType01Row(item,inflater,parent,info);
                }
                case 2: {
                    return createType2Row(item,inflater,parent,info);
                }
                case 3: {
                    return createType3Row(item,inflater,parent,info);
                }
                case 4: {
                    return createType4Row(item,inflater,parent,info);
                }
                case 41:{
                    return createType41Row(item,inflater,parent,info);
                }
                case 42:{
                    return createType42Row(item,inflater,parent,info);
                }
                case 43:{
                    return createType43Row(item,inflater,parent,info);
                }
                case 44:{
                    return createType44Row(item,inflater,parent,info);
                }
                case 45:{
                    return createType45Row(item,inflater,parent,info);
                }
                case 5: {
                    return createType5Row(item,inflater,parent,info);
                }
            }
            return null;
        }
        /**
         * Section 0 shows the memo as plain text, where String.valueOf turns a null memo into the
         * text "null"; section 1 renders the memo as HTML.
         */
        private View createType01Row(ContentDataItem item,LayoutInflater inflater,ViewGroup parent,ShowCellInfo info){
            View rowView = inflater.inflate(R.layout.q_type_01_cell, parent, false);
            TextView contentTV = (TextView) rowView.findViewById(R.id.contentTV);
            if(info.getSection()==0){
                contentTV.setText(String.valueOf(item.getMemo()));
            }else{
                // From API 24 the flagged overload is used; older devices only have the
                // single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    contentTV.setText(Html.fromHtml(item.getMemo(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    contentTV.setText(Html.fromHtml(item.getMemo()));
                }
            }
            return rowView;
        }
        /**
         * Shows an image stretched to the full screen width while keeping its aspect ratio.
         */
        private View createType2Row(ContentDataItem item,LayoutInflater inflater,ViewGroup parent,ShowCellInfo info){
            View rowView = inflater.inflate(R.layout.q_type_2_cell, parent, false);
            ImageView contentView = (ImageView) rowView.findViewById(R.id.contentImage);
            // Images are read from <filesDir>/<questionnaire file name>/<memo>.
            String photoPath = context.getFilesDir() + String.format("/%s/%s",questionaire.getFileName(), item.getMemo());
            Bitmap photo = decodeFile(photoPath);
            int nowWidth = photo.getWidth();
            int nowHeight = photo.getHeight();
            // For example, a screen 1080 wide and an image 540 by 300 give 1080 / 540 * 300 = 600
            // pixels of height.
            int setHeight = Math.round((float) screenWidth / (float) nowWidth * (float) nowHeight);
            contentView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, setHeight));
            contentView.setImageBitmap(photo);
            return rowView;
        }
    }
    /**
     * Shows the score text written by countType3, or a placeholder while that text is null or
     * empty.
     */
    private View createType3Row(final ContentDataItem item,LayoutInflater inflater,ViewGroup parent,ShowCellInfo info){
        View rowView = inflater.inflate(R.layout.q_type_3_cell, parent, false);
        TextView contentTV = (TextView) rowView.findViewById(R.id.contentTV);
        String scoreResultText = (item.getValue_Text()!=null&&item.getValue_Text().length()>0?item.getValue_Text():"暫無評估結果");
        contentTV.setText(scoreResultText);
        return rowView;
    }
    /**
     * Caption row placed above each question's answer rows.
     */
    private View createType4Row(final ContentDataItem item,LayoutInflater inflater,ViewGroup parent,ShowCellInfo info){
        View rowView = inflater.inflate(R.layout.q_type_4_memo_cell, parent, false);
        TextView contentTV = (TextView) rowView.findViewById(R.id.contentTV);
        contentTV.setText(String.valueOf(item.getMemo()));
        return rowView;
    }
    /**
     * Free-text answer; every edit is written back to the item, so the text survives the list
     * rebuilds caused by other rows.
     */
    private View createType41Row(final ContentDataItem item,LayoutInflater inflater,ViewGroup parent,ShowCellInfo info){
        View rowView = inflater.inflate(R.layout.q_type_4_input_text_cell, parent, false);
        final EditText memoTV = (EditText) rowView.findViewById(R.id.inputTextView);
        if (item.getValue_Text()!=null) {
            memoTV.setText(item.getValue_Text());
        }
        memoTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {item.setValue_Text(memoTV.getText().toString());}
        });
        return rowView;
    }
    /**
     * Date answer kept as yyyy/MM/dd text; the button label mirrors the stored value.
     */
    private View createType42Row(final ContentDataItem item,LayoutInflater inflater,ViewGroup parent,ShowCellInfo info){
        View rowView = inflater.inflate(R.layout.q_type_4_input_date_cell, parent, false);
        final Button memoTV = (Button) rowView.findViewById(R.id.inputDateButton);
        if (item.getValue_Text()!=null)memoTV.setText(item.getValue_Text());
        memoTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar cal = Calendar.getInstance();
                // Opens the picker on the stored date when it parses; otherwise the Calendar keeps
                // today's date.
                if(item.getValue_Text()!=null){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",Locale.TAIWAN);
                    try {
                        cal.setTime(sdf.parse(item.getValue_Text()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are 0-based, hence month + 1; the zero padding keeps
                        // the stored text parseable by the yyyy/MM/dd format above.
                        String selectDateString = String.format(Locale.TAIWAN, "%04d/%02d/%02d",year,(month+1),day);
                        item.setValue_Text(selectDateString);
                        memoTV.setText(selectDateString);
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        return rowView;
    }
    /**
     * Numeric answer; setRawInputType only brings up the phone keypad and does not filter
     * characters, and the value is stored as text.
     */
    private View createType43Row(final ContentDataItem item,LayoutInflater inflater,ViewGroup parent,ShowCellInfo info){
        View rowView = inflater.inflate(R.layout.q_type_4_input_number_cell, parent, false);
        final EditText memoTV = (EditText) rowView.findViewById(R.id.inputNumberView);
        memoTV.setRawInputType(InputType.TYPE_CLASS_PHONE);
        if (item.getValue_Text()!=null)memoTV.setText(item.getValue_Text());
        memoTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {item.setValue_Text(memoTV.getText().toString());}
        });
        return rowView;
    }
    /**
     * One row per option of a single-choice question; info.getTag() is that option's index, which
     * is 1-based.
     */
    private View createType44Row(final ContentDataItem item,LayoutInflater inflater,ViewGroup parent,ShowCellInfo info){
        View rowView = inflater.inflate(R.layout.q_type_4_radio_cell, parent, false);
        // Assumes option indexes run 1..n in array order, so tag 1 maps to options[0].
        final Option option = item.getOptions()[info.getTag()-1];
        ImageView back = (ImageView) rowView.findViewById(R.id.backgroundView);
        // Alternates two backgrounds by option parity for a striped look.
        if(info.getTag() % 2 == 0 ){
            back.setBackgroundResource(R.mipmap.questionnaire0602);
        }else{
            back.setBackgroundResource(R.mipmap.questionnaire0603);
        }
        TextView contentTV = (TextView) rowView.findViewById(R.id.contentTV);
        contentTV.setText(option.getCaption());
        final ImageView contentImage = (ImageView) rowView.findViewById(R.id.contentImage);
        // Selection is derived from the item's single value, so after the rebuild only the chosen
        // option appears selected.
        contentImage.setSelected(item.getValue()==option.getIndex());
        ImageButton selectMe = (ImageButton) rowView.findViewById(R.id.selectMe);
        selectMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: countType3 must see the new value, createShowList then recomputes
                // which follow-up questions show, and updateData redraws.
                contentImage.setSelected(true);
                item.setValue(option.getIndex());
                countType3();
                createShowList();
                responderAdapter.updateData(showCells);
            }
        });
        return rowView;
    }
    /**
     * One row per option of a multi-choice question; selection comes from the item's set of chosen
     * indexes.
     */
    private View createType45Row(final ContentDataItem item,LayoutInflater inflater,ViewGroup parent,ShowCellInfo info){
        View rowView = inflater.inflate(R.layout.q_type_4_radio_cell, parent, false);
        final Option option = item.getOptions()[info.getTag()-1];
        ImageView back = (ImageView) rowView.findViewById(R.id.backgroundView);
        if(info.getTag() % 2 == 0 ){
            back.setBackgroundResource(R.mipmap.questionnaire0602);
        }else{
            back.setBackgroundResource(R.mipmap.questionnaire0603);
        }
        TextView contentTV = (TextView) rowView.findViewById(R.id.contentTV);
        contentTV.setText(option.getCaption());
        final ImageView contentImage = (ImageView) rowView.findViewById(R.id.contentImage);
        contentImage.setSelected(item.checkValues(option.getIndex()));
        ImageButton selectMe = (ImageButton) rowView.findViewById(R.id.selectMe);
        selectMe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's current selected state decides whether this click removes or adds the
                // option.
                if(contentImage.isSelected()){
                    item.delValues(option.getIndex());
                }else {
                    item.setValuesMap(option.getIndex());//把選去的東西丟到MAP裡面
                }
                // Copies the choice set back into the values array, the form that
                // prepareAllQuestionaireInfo reads choices from after a reload.
                item.setValues(item.getAllValuesArray());
                countType3();
                createShowList();
                // createShowList has already replaced showCells, so the adapter is given the new
                // list.
                responderAdapter.updateData(showCells);
            }
        });
        return rowView;
    }
    /**
     * Bottom row: the confirm button validates and uploads, and the reload button re-reads the
     * questionnaire file.
     */
    private View createType5Row(final ContentDataItem item,LayoutInflater inflater,ViewGroup parent,ShowCellInfo info){
        View rowView = inflater.inflate(R.layout.q_type_5_cell, parent, false);
        ImageButton sureButton = (ImageButton) rowView.findViewById(R.id.sureButton);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 means every visible question is answered; any other value is the row position
                // to scroll to.
                final int checkOutValue = checkOutInput();
                if(checkOutValue==-1){
                    prepareDataAndUpload();
                }else {

                    share.cf.nslog(String.format("Go cell at %d",checkOutValue));
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("注意！！");
                    builder.setMessage("尚未填寫完成，請在檢查看看。");
                    builder.setNeutralButton("好的，我瞭解了",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The list scrolls to the unanswered question only after the user
                            // dismisses the notice.
                            base.smoothScrollToPosition(checkOutValue);
                        }
                    });
                    builder.show();


                }
            }
        });
        final ImageButton reloadButton = (ImageButton) rowView.findViewById(R.id.reloadButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the file, discarding in-memory answers that the file does not hold.
                prepareAllQuestionaireInfo();
            }
        });
        return rowView;
    }
    /**
     * Sends every type 4 item keyed by fromDB, whether or not its follow condition currently shows
     * it.
     */
    private void prepareDataAndUpload(){
        HashMap<String,ContentDataItem> allValues = new HashMap<String, ContentDataItem>();
        for (ContentDataItem c : contents) {
            if(c.getType()==4){
                allValues.put(c.getFromDB(), c);
            }
        }
        HashMap<String,String> sendData = new HashMap<String,String>();
        for (ContentDataItem c : contents) {
            if(c.getType()==4){
                // Text, date and number answers are sent as their text; single choice as the
                // option index, e.g. "2"; multi choice as a joined list, e.g. "1,3".
                switch(c.getAction()){
                    case 1:
                    case 2:
                    case 3:{
                        sendData.put(c.getFromDB(), c.getValue_Text());
                        break;
                    }
                    case 4:{
                        sendData.put(c.getFromDB(), String.valueOf(c.getValue()));
                        break;
                    }
                    // Multi-choice answers are sent as the chosen option indexes, comma-separated.
                    case 5:{
                        sendData.put(c.getFromDB(), TextUtils.join(",", c.getAllValues()));
                        break;
                    }
                }
            }
        }
        // The cover stays up until the helper's callback hides it.
        showCover("線上掛號", "煙檳酒資訊更新進行中，請稍候");
        share.smokeHelper.renewSmoke(context, sendData, new SmokeHelper.Callback() {
            @Override
            public void getSyncFlag(final Boolean syncFlag,final  String callBackString) {
                // UI changes are posted to the main thread, so the callback may be invoked from
                // any thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCover();
                        // On failure the user stays on the page and sees the message returned by
                        // the helper.
                        if (!syncFlag) {
                            showAlertDialog("煙檳酒問卷", callBackString, null);

                        } else {
                            returnSelectPage();
                        }
                    }
                });
            }

            @Override
            public void getSyncFlag(Boolean aBoolean, Boolean aBoolean1) {

            }
        });

    }
    /**
     * Returns -1 when all visible questions are answered, otherwise the showCells position of the
     * first row (the caption) of the first unanswered one, or -2 if no row has that index.
     */
    private int checkOutInput(){
        //先找出來，是不是有隱藏的項目
        HashMap<String,ContentDataItem> allValues = new HashMap<String, ContentDataItem>();
        for (ContentDataItem c : contents) {
            System.out.println(c.getMemo());
            if(c.getType()==4){
                allValues.put(c.getFromDB(), c);
            }
        }
        // The loop breaks at the first unanswered item before the increment, so
        // returnIndexInContent is left at that item's position in contents.
        boolean allFill = true;
        int returnIndexInTableView = 0;
        int returnIndexInContent = 0;
        for (ContentDataItem c : contents) {
            if(c.getType()==4){
                if(c.checkFollowForShow(allValues)) {
                    //如果要顯示被定義為必填的部分，如果沒有填就直接回傳錯誤，傳送失敗
                    switch (c.getAction()) {
                        case 1:
                        case 2:
                        case 3: {
                            //的確有所顯示
                            if (c.getValue_Text() == null || c.getValue_Text().length() == 0) allFill = false;
                            break;
                        }
                        case 4: {
                            if (c.getValue() == -1) allFill = false;
                            break;
                        }
                        case 5: {
                            //沒有選擇
                            if (c.getAllValues().size() == 0) allFill = false;
                            break;
                        }
                    }
                }
                if(!allFill)break;
            }
            returnIndexInContent++;
        }
        if(allFill)return -1;
        else {
            // For example, if item 5 is the first unanswered item and items 0 to 4 take 7 rows,
            // item 5's caption sits at row 7 and 7 is returned.
            for(ShowCellInfo s:showCells){
                if(s.getIndex()==returnIndexInContent)return returnIndexInTableView;
                returnIndexInTableView++;
            }
        }
        return -2;
    }
    /**
     * For each score item, adds up the answers of the items listed in its getSum and stores the
     * total and a result text; an incomplete set leaves the previous result in place.
     */
    public void countType3(){//計算出分數
        share.cf.nslog(String.valueOf(type3CountIndexList.size()));
        for(int indexOfType3:type3CountIndexList){
            // getSum holds positions in contents of the items to add.
            ContentDataItem theType3 = contents.get(indexOfType3);
            int[] sums = theType3.getSum();
            boolean enoughQuestion = true;
            int sumValue=0;
            for(int i:sums){
                ContentDataItem calContent = contents.get(i);
                if(calContent.getAction()==4){
                    if(calContent.getValue()!=-1){
                        // A nested score adds its current value; since type3CountIndexList is in
                        // ascending order, scores earlier in contents are already updated in this
                        // pass, while later ones still hold their last value.
                        if(calContent.getType()==3)sumValue+=calContent.getValue();
                        else{
                            // A single-choice value is a 1-based option index, so value 2 adds
                            // options[1].getValue(), the option's score rather than its index.
                            sumValue += calContent.getOptions()[calContent.getValue()-1].getValue();
                            if(calContent.getValue()==0)enoughQuestion = false;
                        }
                    }else{ enoughQuestion = false; break; }
                }else {
                    // A multi-choice item with nothing chosen makes the total incomplete and stops
                    // the sum.
                    if(calContent.getValuesCount()==0){
                        enoughQuestion = false;
                        break;
                    }else{
                        for(int value: calContent.getAllValues()){
                            sumValue += calContent.getOptions()[value-1].getValue();
                            if(calContent.getValue()==0)enoughQuestion = false;
                        }
                    }
                }
            }
            // When any summed answer is missing, the score's value and text stay as they were.
            if(enoughQuestion){
                theType3.setValue(sumValue);
                if(theType3.getAnswers()==null){
                    // Without answer bands the text is the memo followed by the total, e.g. memo
                    // "Score: " and total 7 give "Score: 7".
                    theType3.setValue_Text(String.format(Locale.getDefault(), "%s%d", theType3.getMemo(), theType3.getValue()));
                }else{
                    // Bands are inclusive on both ends; if several match, the last one wins, and
                    // if none match, the text keeps its previous value.
                    for(Answer a : theType3.getAnswers()){
                        if(theType3.getValue()>=a.getMin()&&theType3.getValue()<=a.getMax()){
                            theType3.setValue_Text(a.getCommand());
                        }
                    }
                }
            }
        }

    }
    /**
     * Decodes an image file with purgeable options; BitmapFactory.decodeFile returns null when the
     * file is missing or can't be decoded.
     */
    public Bitmap decodeFile(String pathName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        try {
            // inNativeAlloc is set by reflection only where the field exists; any failure is
            // swallowed and decoding goes on with the plain options.
            Field field = BitmapFactory.Options.class.getField("inNativeAlloc");
            field.setBoolean(options, true);
        } catch (IllegalArgumentException e) {
        } catch (SecurityException e) {
        } catch (IllegalAccessException e) {
        } catch (NoSuchFieldException e) {
        }
        if (pathName != null)
            return BitmapFactory.decodeFile(pathName, options);
        return null;
    }
    /**
     * Rebuilds the row list from contents: follow conditions are checked against the current
     * answers, and score item positions are recorded for countType3.
     */
    private void createShowList(){
        ArrayList<ShowCellInfo> result = new ArrayList<ShowCellInfo>();
        type3CountIndexList.clear();
        // Question items are keyed by fromDB so checkFollowForShow can look up the answers its
        // condition refers to; a duplicate key keeps the later item.
        HashMap<String,ContentDataItem> allValues = new HashMap<String, ContentDataItem>();
        for (ContentDataItem c : contents) {
            System.out.println(c.getMemo());
            if(c.getType()==4){
                allValues.put(c.getFromDB(), c);
            }
        }
        int index = 0;
        for (ContentDataItem c : contents) {
            switch(c.getType()){
                case 1:
                case 0:{
                    // Text items show only while their follow condition holds.
                    if(c.checkFollowForShow(allValues))result.add(new ShowCellInfo(c.getType(),index, c.getMemo()));
                    break;
                }
                // Score items are always listed, so type3CountIndexList is the same on every
                // rebuild of the same contents.
                case 3:{
                    type3CountIndexList.add(index);
                    result.add(new ShowCellInfo(c.getType(),index, c.getMemo()));
                    break;}
                case 4:{
                    // A visible question adds its caption row first, then its answer rows, which
                    // is why checkOutInput's first match is the caption.
                    if(c.checkFollowForShow(allValues)){
                        result.add(new ShowCellInfo(c.getType(),index, c.getMemo()));
                        switch (c.getAction()) {
                            case 1:
                            case 2:
                            case 3: {
                                // Actions 1 to 3 give a single input row with section 41, 42 or
                                // 43.
                                result.add(new ShowCellInfo(c.getAction()+40,index, c.getMemo()));
                                break;
                            }
                            case 4:
                            case 5: {
                                if (c.getOptions() == null) share.cf.nslog("Null");
                                // Choice questions get one row per option, tagged with the
                                // option's index so the row builders can find it.
                                for (Option option : c.getOptions()) {
                                    ShowCellInfo showic = new ShowCellInfo(c.getAction()+40,index, c.getMemo());
                                    showic.setTag(option.getIndex());
                                    result.add(showic);
                                }
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            index++;
        }
        // The button row always comes last, with index equal to contents.size().
        result.add(new ShowCellInfo(5,index, "buttom area"));
        // The new list replaces the old one; callers must pass showCells to updateData for the
        // adapter to see it.
        showCells = result;
    }
}
