/*
 * Shows the logged-in member's profile screen, with buttons for logout, profile editing, password
 * change and barcode scanning, and a list of news entries. Every button action goes through the
 * activity-scoped MemberVM and reports through the host activity, which must implement
 * ICallbackUtils, Callback and be a Member. Barcode results come back through MemberVM fields: the
 * scan button sets a flag, and the next onCreateView uploads the barcode. Successful uploads
 * become local news entries, kept for seven days in shared preferences. They are merged with
 * MemberManager's push items for display, and the list reloads whenever MemberManager reports a
 * verification success.
 */
package com.dradetor.mobile.external.module.member;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.databinding.FragmentMemberProfileBinding;
import com.dradetor.mobile.external.module.library.common.CommonFunction;
import com.dradetor.mobile.external.module.library.common.InputHelper;
import com.dradetor.mobile.external.module.library.data.ICallbackUtils;
import com.dradetor.mobile.external.module.library.data.PushNewsItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.external.module.member.tool.UploadSIGN_LOCATIONLOG;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class MemberProfileFragment extends Fragment {
    /**
     * Host activity cast at view creation; shows and hides the progress indicator around network
     * calls.
     */
    private ICallbackUtils callbackUtils;
    private Context context;
    /**
     * Host activity cast at view creation; told to leave the member area once logout succeeds.
     */
    private Callback callback;
    private MemberVM memberVM;

    public interface Callback {
        void logout();
    }

    //----------------------Push News---------------------------//
    private final String PushNewsKey = "PushNewsKey";
    /**
     * Scan-result entries created on this device, persisted by saveItems and trimmed by
     * reloadItems; kept apart from MemberManager's push items until prepairPushItems merges them.
     */
    private ArrayList<PushNewsItem> items;
    private MemberNewsAdapter memberNewsAdapter;

    /**
     * 類別用函式
     */
    private final View.OnClickListener funcBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View clickView) {
            // Each branch passes its result to a MemberVM call through a MemberVMCallback built as
            // an inner class of a fresh MemberVM; the request itself runs on the shared memberVM
            // field.
            final int id = clickView.getId();
            if (id == R.id.logOutIB){
                new AlertDialog.Builder(context).setMessage("是否確定要登出?").setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MemberProfileFragment.this.memberVM.logout(new MemberVM(requireActivity().getApplication()).new MemberVMCallback(){
                            @Override
                            public void logoutCompletion(boolean isSuccess, String message) {
                                if (isSuccess){
                                    if (callback != null){
                                        callback.logout();
                                    }
                                }else{
                                    CommonFunction.showAlertDialog(context,"",message);
                                }
                            }
                        });
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }else if (id == R.id.updateProfileIB) {
                // The current password is re-entered, at most 20 characters and pre-filled with
                // the stored one, then upper-cased and checked by a fresh login before the profile
                // editor opens.
                InputHelper.getInstance().inputText(context,null,"請輸入密碼",memberVM.getMemberItem().getValue().getPwd(), 20, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String inputData) {
                        memberVM.getMemberItem().getValue().setPwd(inputData.toUpperCase());
                        callbackUtils.showProgress("","資料處理中");
                        MemberProfileFragment.this.memberVM.login(new MemberVM(requireActivity().getApplication()).new MemberVMCallback(){
                            @Override
                            public void loginCompletion(boolean isSuccess, String message) {
                                callbackUtils.hideProgress();
                                if (isSuccess){
                                    Navigation.findNavController(clickView).navigate(R.id.action_memberProfileFragment_to_updateProfileFragment);
                                }else{
                                    CommonFunction.showAlertDialog(context,"",message);
                                }
                            }
                        });
                    }
                });
            }else if (id == R.id.changePwdIB){
                // Same re-login check as the profile branch, pre-filled from the confirm password;
                // only a successful login opens the change-password dialog.
                InputHelper.getInstance().inputText(context,null,"請輸入密碼",memberVM.getMemberItem().getValue().getConfirmPwd(), 20, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String inputData) {
                        memberVM.getMemberItem().getValue().setPwd(inputData.toUpperCase());
                        callbackUtils.showProgress("","資料處理中");
                        MemberProfileFragment.this.memberVM.login(new MemberVM(requireActivity().getApplication()).new MemberVMCallback(){
                            @Override
                            public void loginCompletion(boolean isSuccess, String message) {
                                callbackUtils.hideProgress();
                                if (isSuccess){
                                    changePwd();
                                }else{
                                    CommonFunction.showAlertDialog(context,"",message);
                                }
                            }
                        });

                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These casts throw ClassCastException unless the host activity implements both
        // interfaces.
        callbackUtils = (ICallbackUtils) requireActivity();
        context = requireActivity();
        callback = (Callback)requireActivity();

        // Scoped to the activity so the scan fragment and this one share the same MemberVM,
        // including isFromBarcode and barcodeBack.
        memberVM = ViewModelProviders.of(requireActivity()).get(MemberVM.class);
        if (memberVM.isFromBarcode) {
            Log.d("BarcodeBack", "onCreateView: "+memberVM.barcodeBack);
            // Only values longer than three characters are uploaded; a shorter value leaves
            // isFromBarcode true and barcodeBack unchanged.
            if (memberVM.barcodeBack.length() > 3) {
                uploadScan(memberVM.barcodeBack, UploadSIGNCallback);
                memberVM.isFromBarcode = false;
                memberVM.barcodeBack = "";
            }
        }
        // Reloads the member item from its file before the binding reads it.
        memberVM.getMemberItem().getValue().readFile(context);
        //----------------------Push News---------------------------//
        items = new ArrayList<>();
        // Needs context, so it must run after context is assigned above.
        reloadItems();

        //----------------------------------------------------------//
        FragmentMemberProfileBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_member_profile,container,false);

        initTheme(binding);

        binding.setData(memberVM);
        binding.setLifecycleOwner(requireActivity());
        binding.logOutIB.setOnClickListener(funcBtnOnClick);
        binding.updateProfileIB.setOnClickListener(funcBtnOnClick);
        binding.changePwdIB.setOnClickListener(funcBtnOnClick);

        //----------------------Push News---------------------------//
        memberNewsAdapter = new MemberNewsAdapter(context,R.layout.member_push_news_item,prepairPushItems());
        // The adapter starts with the merged, sorted list; later changes replace its contents in
        // reloadMemberNewsAdapter.
        binding.base.setAdapter(memberNewsAdapter);
        //----------------------------------------------------------//

        binding.scanIB.setOnClickListener(scanIBOnClick);

        MemberManager.getInstance().updatePushCount();
        // Registered here and removed in onDestroyView, so verification events reach this fragment
        // only while its view exists.
        MemberManager.getInstance().addCallback(memberManagerCallback);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Pairs with addCallback in onCreateView; leaving it registered would let
        // reloadMemberNewsAdapter run after the view is gone, where requireActivity can throw.
        MemberManager.getInstance().removeCallback(memberManagerCallback);
    }

    private void initTheme(FragmentMemberProfileBinding binding) {
        // Each image is found by a fixed name prefix, a resource type and the configured theme
        // index, so adding a theme means supplying every one of these named resources.
        Context context = MemberManager.getInstance().getConfigItem().getContext();
        int theme = MemberManager.getInstance().getConfigItem().getThemeIndex();

        int topResId = CommonFunction.getThemeResId(context,"profile_userTop","mipmap",theme);
        ((Member)getActivity()).changeTitle(topResId);

        int userIconIVResId = CommonFunction.getThemeResId(context,"profile_userIconIV","mipmap",theme);
        binding.userIconIV.setBackgroundResource(userIconIVResId);

        int updateProfileIBResId = CommonFunction.getThemeResId(context,"profile_updateProfileIB","drawable",theme);
        binding.updateProfileIB.setBackgroundResource(updateProfileIBResId);

        int changePwdIBResId = CommonFunction.getThemeResId(context,"profile_changePwdIB","drawable",theme);
        binding.changePwdIB.setBackgroundResource(changePwdIBResId);

        int logoutIBResId = CommonFunction.getThemeResId(context,"profile_logOutIB","drawable",theme);
        binding.logOutIB.setBackgroundResource(logoutIBResId);
    }

    private void changePwd(){
        View view = LayoutInflater.from(context).inflate(R.layout.member_change_pwd_datainputdialog,null);
        EditText pwdET = view.findViewById(R.id.pwdET);
        EditText confirmPwdET = view.findViewById(R.id.confirmPwdET);
        // One shared filter array caps both fields at 20 characters, the same limit as the
        // re-login prompt.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(20);
        pwdET.setFilters(FilterArray);
        confirmPwdET.setFilters(FilterArray);

        pwdET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting defers the request until the field is attached and focusable, because
                // the dialog is not yet shown when requestFocus runs.
                pwdET.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm =
                                (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(pwdET, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        pwdET.requestFocus();
        new AlertDialog.Builder(context).setView(view).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pwd = pwdET.getText().toString();
                String confirmPwd = confirmPwdET.getText().toString();
                // Checks run in order: an empty field reports missing input before any mismatch is
                // considered.
                if (pwd.length() == 0 || confirmPwd.length() == 0){
                    CommonFunction.showAlertDialog(context,"","沒有輸入新密碼");
                }else if (!pwd.equals(confirmPwd)){
                    CommonFunction.showAlertDialog(context,"","兩次輸入的新密碼不同");
                }else{
                    callbackUtils.showProgress("","資料處理中");
                    // Upper-cased like the login password, so the stored password and later logins
                    // use the same case.
                    memberVM.getMemberItem().getValue().setMemberNewPwd(pwd.toUpperCase());
                    MemberProfileFragment.this.memberVM.changePwd(new MemberVM(requireActivity().getApplication()).new MemberVMCallback(){
                        @Override
                        public void changePwdCompletion(boolean isSuccess, String message) {
                            callbackUtils.hideProgress();
                            if (isSuccess){
                                // After a successful change the member is logged out once this
                                // message is confirmed, so the next login uses the new password.
                                new AlertDialog.Builder(context).setTitle("").setMessage(message).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MemberProfileFragment.this.memberVM.logout(new MemberVM(requireActivity().getApplication()).new MemberVMCallback(){
                                            @Override
                                            public void logoutCompletion(boolean isSuccess, String message) {
                                                if (isSuccess){
                                                    if (callback != null){
                                                        callback.logout();
                                                    }
                                                }else{
                                                    CommonFunction.showAlertDialog(context,"",message);
                                                }
                                            }
                                        });
                                    }
                                }).show();
                            }else{
                                CommonFunction.showAlertDialog(context,"",message);
                            }
                        }
                    });
                }
            }
        }).setCancelable(false).show();
    }

    //----------------------Scan---------------------------//


    private UploadSIGN_LOCATIONLOG uploadSIGN_locationlog;

/**
 * Shows the result text whatever the outcome; only a success is also recorded as a local news
 * entry.
 */
UploadSIGN_LOCATIONLOG.Callback UploadSIGNCallback = new UploadSIGN_LOCATIONLOG.Callback() {
    public void uploadLocationLogDidFinish(boolean isSuccess, String error, String msg) {
        Toast.makeText(context, "" + error + msg, Toast.LENGTH_LONG).show();
        if (isSuccess) {
            Log.d("Barcode Success", error+" "+msg);
            addPushNews(error,msg);
        }
    }
};
    public void uploadScan(String barcode,UploadSIGN_LOCATIONLOG.Callback callback) {

        // Looks up a MemberVM scoped to this fragment rather than the activity-scoped memberVM
        // field.
        MemberVM memberVM = ViewModelProviders.of(this).get(MemberVM.class);

        String idNo = "";
        String phone = "";

        // Nothing is uploaded when the member is not logged in, and the callback is not invoked.
        if (memberVM.getMemberItem().getValue().isLogin()) {

            idNo = memberVM.getMemberItem().getValue().getIdNo(); // 身分證字號
            phone = memberVM.getMemberItem().getValue().getPhone(); //手機號碼

            if (uploadSIGN_locationlog == null) {

                // Built with the callback of the first call; later calls reuse this instance.
                uploadSIGN_locationlog = new UploadSIGN_LOCATIONLOG(context,callback);
            }
            uploadSIGN_locationlog.startToUpload(idNo, phone, barcode);
        }
    }

    private void reloadMemberNewsAdapter(){
        // The adapter contents are replaced on the calling thread; only the refresh and scroll are
        // posted to the UI thread.
        memberNewsAdapter.clear();
        memberNewsAdapter.addAll(prepairPushItems());
        requireActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                memberNewsAdapter.notifyDataSetChanged();
                // Scrolls to the top only when MemberManager has push items; local scan entries
                // alone do not move the list.
                if (MemberManager.getInstance().getPushNewsItems().size() != 0){
                    ListView lv = requireActivity().findViewById(R.id.base);
                    lv.setSelection(0);
                }
            }
        });
        // Called after the reload so MemberManager can recount its push items.
        MemberManager.getInstance().updatePushCount();
    }
    /**
     * Runs reloadMemberNewsAdapter each time MemberManager reports a verification success, while
     * registered.
     */
    private final MemberManager.MemberManagerCallback memberManagerCallback = new MemberManager.MemberManagerCallback(){
        @Override
        public void verificationSuccess() {
            reloadMemberNewsAdapter();
        }
    };

    /**
     * Copies into a new list so sorting never reorders MemberManager's list or items.
     */
    private ArrayList<PushNewsItem> prepairPushItems(){
        ArrayList<PushNewsItem> newsItems = new ArrayList<>();
        for (PushNewsItem item : MemberManager.getInstance().getPushNewsItems()){
            newsItems.add(item);
        }
        for (PushNewsItem item : items){
            newsItems.add(item);
        }
        Collections.sort(newsItems, new Comparator<PushNewsItem>() {
            @Override
            public int compare(PushNewsItem o1, PushNewsItem o2) {
                // Arguments are swapped, so the list sorts in descending order of the sort key.
                return o2.toStortKey().compareTo(o1.toStortKey());
            }
        });
        return newsItems;
    }

    public void addPushNews(String error ,String msg){
        // The pattern has exactly one space, between the day and the hour, so the split yields two
        // parts: the date at index 0 and the time at index 1.
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        String nowDateTime = sdfDateTime.format(new Date());
        String[] dateTime = nowDateTime.split(" ");
        PushNewsItem item = new PushNewsItem();
        item.setDate(dateTime[0]);
        item.setTime(dateTime[1]);
        // The upload's error and message strings are joined with one space, matching the toast
        // text apart from that space.
        item.setMessage(String.format("%s %s",error,msg));
        items.add(item);
        // Saved before the reload so the preferences always hold the entry just added.
        saveItems();

        reloadMemberNewsAdapter();
    }

    private void reloadItems(){
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy年MM月dd日");
        Calendar today = Calendar.getInstance();
        // The cutoff is the calendar date seven days before now.
        today.add(Calendar.DATE,-7);
        String limitDate = sdfDate.format(today.getTime());

        // Missing data defaults to the JSON literal null, which Gson parses to a null array,
        // handled just below.
        String jsonString = context.getSharedPreferences("uploadScan",Context.MODE_PRIVATE).getString(PushNewsKey,"null");
        PushNewsItem[] oldItems = new Gson().fromJson(jsonString, PushNewsItem[].class);
        items.clear();
        if (oldItems != null){
            for (PushNewsItem item : oldItems){
                // Works as a date comparison only because the format has fixed-width, zero-padded
                // fields. An entry must be strictly newer than the cutoff, so one dated exactly
                // seven days ago is dropped.
                if (item.getDate().compareTo(limitDate) > 0){
                    items.add(item);
                }
            }
        }
        // Writes back the trimmed list so expired entries are also removed from storage.
        saveItems();
    }

    private void saveItems(){
        String jsonString = new Gson().toJson(items);
        // apply writes asynchronously, so a read straight after this call may not yet see the new
        // value on disk.
        context.getSharedPreferences("uploadScan",Context.MODE_PRIVATE).edit().putString(PushNewsKey,jsonString).apply();
    }

    //----------------------------------------------------------//
    private static final int ScanBarcode = 1000;

    private final View.OnClickListener scanIBOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag and cleared barcode tell onCreateView, on return from the scanner, to look
            // for a new barcode value.
            memberVM.isFromBarcode = true;
            memberVM.barcodeBack = "";
            Navigation.findNavController(v)
                    .navigate(R.id.action_memberProfileFragment_to_scanBarcodeFragment);


        }
    };

    //------------------------------------------------------------------------//
}
