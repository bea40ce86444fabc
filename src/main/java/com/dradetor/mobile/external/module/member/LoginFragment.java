/*
 * Login screen that edits the shared MemberVM's MemberItem through input dialogs and runs login,
 * password reset, sign-up and the remember-password toggle. dataInputOnClick opens either a text
 * input or a Taiwanese-calendar birthday input and writes the result back into the item, then
 * re-sets the LiveData so the bound views refresh. funcBtnOnClick dispatches the action buttons,
 * and the login result reaches the host activity through Callback.loginDidFinish. When the view is
 * created for a member who is not logged in, the screen offers to prefill from the saved member
 * list: a single saved entry is applied directly, and several are offered in a chooser. The host
 * activity must implement both ICallbackUtils and Callback.
 */
package com.dradetor.mobile.external.module.member;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.databinding.FragmentLoginBinding;
import com.dradetor.mobile.external.module.library.common.CommonFunction;
import com.dradetor.mobile.external.module.library.common.InputHelper;
import com.dradetor.mobile.external.module.library.data.ICallbackUtils;
import com.dradetor.mobile.external.module.member.tool.MemberManager;

public class LoginFragment extends Fragment {

    public interface Callback{
        void loginDidFinish(boolean success, String message);
    }

    private FragmentLoginBinding binding;

    private Context context;
    private Callback callback;

    private MemberVM memberVM;
    private ICallbackUtils callbackUtils;

    /**
     * Shared by the three input buttons; each branch picks the current value, the hint and the
     * maximum length for its field.
     */
    private final View.OnClickListener dataInputOnClick= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MemberItem item = memberVM.getMemberItem().getValue();
            Button view = (Button) v;
            int id = v.getId();
            String text = "";
            String hint = "";
            // Stays at Integer.MAX_VALUE for any button id not matched below.
            int length = Integer.MAX_VALUE;
            if (id == R.id.idNoBtn) {
                text = item.getIdNo();
                hint = "請輸入身分證字號";
                length = 10;
            }else if (id == R.id.birthdayBtn) {
                // The birthday uses its own date input; the callback keeps the ID-format and
                // display-format values, and the return skips the text input below.
                InputHelper.getBirthdayTW(context, view, new InputHelper.BirthdayTWCallback() {
                    @Override// InputHelper.BirthdayTWCallback
                    public void inputCompletion(String birthday, String birthdayDisplay, String birthdayTWID, String birthdayTWDisplay) {
                        MemberItem item = memberVM.getMemberItem().getValue();
                        item.setBirthday(birthdayTWID);
                        item.setBirthdayCH(birthdayTWDisplay);
                        // Setting the same object again makes the LiveData notify its observers,
                        // so the bound views show the new value.
                        memberVM.getMemberItem().setValue(item);
                    }
                });
                return;
            }else if (id == R.id.pwdBtn) {
                text = item.getPwd();
                hint = "請輸入密碼";
                length = 20;
            }

            // The completion callback tells the fields apart by the returned button's id, not by
            // the branch taken above.
            InputHelper.getInstance().inputText(context, view, hint, text, length, new InputHelper.Callback() {
                @Override
                public void inputCompletion(Button button, String text) {
                    MemberItem item = memberVM.getMemberItem().getValue();
                    int id = button.getId();
                    if (id == R.id.idNoBtn) {
                        // Both the ID number and the password are stored upper-cased; for example,
                        // "a123" is saved as "A123".
                        item.setIdNo(text.toUpperCase());
                    }else if (id == R.id.pwdBtn) {
                        item.setPwd(text.toUpperCase());
                    }
                    memberVM.getMemberItem().setValue(item);
                }
            });

        }
    };

    private final View.OnClickListener funcBtnOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.loginIB) {
                // The progress indicator is shown before the asynchronous call and hidden in its
                // completion callback.
                callbackUtils.showProgress("", "資料處理中");
                // The MemberVM built from the Application only serves as the enclosing instance
                // that the inner MemberVMCallback class needs; the request itself goes through the
                // shared memberVM.
                memberVM.login(new MemberVM(requireActivity().getApplication()).new MemberVMCallback(){
                    @Override
                    public void loginCompletion(boolean isSuccess, String result) {
                        callbackUtils.hideProgress();
                        if (callback != null) {
                            callback.loginDidFinish(isSuccess, result);
                        }
                    }
                });
            }else if (id == R.id.forgotPwdIB) {
                callbackUtils.showProgress("", "資料處理中");
                memberVM.forgetPassword(new MemberVM(requireActivity().getApplication()).new MemberVMCallback(){
                    @Override
                    public void forgetPasswordCompletion(boolean isSuccess, String result) {
                        callbackUtils.hideProgress();
                        // The reset result text is shown whether or not the reset succeeded.
                        CommonFunction.showAlertDialog(context, "", result);
                    }
                });
            }else if (id == R.id.signUpIB) {
                // Sign-up starts from a fresh MemberItem, so any fields typed on this screen are
                // dropped.
                memberVM.getMemberItem().setValue(new MemberItem());
                Navigation.findNavController(v).navigate(R.id.action_loginFragment_to_updateProfileFragment);
            }else if (id == R.id.rememberPwdIB) {
                MemberItem item = memberVM.getMemberItem().getValue();
                // The flag and the button's selected state are flipped together, so the button
                // keeps showing the flag as long as they started out equal.
                item.setRememberPwd(!item.isRememberPwd());
                memberVM.getMemberItem().setValue(item);
                v.setSelected(!v.isSelected());
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        callbackUtils = (ICallbackUtils) requireActivity();
        context = requireActivity();
        // Throws ClassCastException unless the host activity implements Callback.
        callback = (Callback) requireActivity();
        memberVM = ViewModelProviders.of(requireActivity()).get(MemberVM.class);

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_login, container, false);
        initTheme(binding);

        binding.setData(memberVM);
        binding.setLifecycleOwner(requireActivity());

        binding.idNoBtn.setOnClickListener(dataInputOnClick);
        binding.birthdayBtn.setOnClickListener(dataInputOnClick);
        binding.pwdBtn.setOnClickListener(dataInputOnClick);

        binding.loginIB.setOnClickListener(funcBtnOnClick);
        binding.signUpIB.setOnClickListener(funcBtnOnClick);
        binding.forgotPwdIB.setOnClickListener(funcBtnOnClick);
        binding.rememberPwdIB.setOnClickListener(funcBtnOnClick);

        // Runs on every view creation while the item is not logged in, so the prefill prompt can
        // appear again after navigating back here.
        if (!memberVM.getMemberItem().getValue().isLogin()) {
            askMember();
        }

        return binding.getRoot();
    }

    /**
     * Resolves named resources for the configured theme index; the header background goes through
     * the host activity, which must be a Member.
     */
    private void initTheme(FragmentLoginBinding binding) {
        Context context = MemberManager.getInstance().getConfigItem().getContext();
        int themeIndex = MemberManager.getInstance().getConfigItem().getThemeIndex();

        int resourceId;

        resourceId = CommonFunction.getThemeResId(context, "login_top", "mipmap", themeIndex);
        ((Member)getActivity()).changeTitle(resourceId);

        resourceId = CommonFunction.getThemeResId(context, "login_profileRL", "mipmap", themeIndex);
        binding.profileRL.setBackgroundResource(resourceId);

        resourceId = CommonFunction.getThemeResId(context, "login_loginIB", "drawable", themeIndex);
        binding.loginIB.setBackgroundResource(resourceId);

        resourceId = CommonFunction.getThemeResId(context, "login_forgotPwdIB", "drawable", themeIndex);
        binding.forgotPwdIB.setBackgroundResource(resourceId);

        resourceId = CommonFunction.getThemeResId(context, "login_btmTipArea", "mipmap", themeIndex);
        binding.btmTipArea.setBackgroundResource(resourceId);

        resourceId = CommonFunction.getThemeResId(context, "login_signUpIB", "drawable", themeIndex);
        binding.signUpIB.setBackgroundResource(resourceId);

        resourceId = CommonFunction.getThemeResId(context, "login_rememberPwdIB", "drawable", themeIndex);
        binding.rememberPwdIB.setBackgroundResource(resourceId);
    }

    /**
     * Loads the saved members, and when the list is empty returns without showing any dialog.
     */
    private void askMember() {
        MemberItemList memberItemList = new MemberItemList();
        memberItemList.load(context);
        if (memberItemList.getMemberItems().size() == 0) return;

        new AlertDialog.Builder(context)
                .setTitle("訊息提示")
                .setMessage("請問是否以預設使用者身份登入?")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // With exactly one saved member it is applied at once; with more, the user
                        // picks one from a list.
                        if (memberItemList.getMemberItems().size() == 1) {
                            initMemberItem(memberItemList.getMemberItems().get(0));
                        }else {
                            selectMember(memberItemList);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show();
    }

    /**
     * Copies the ID and birthday fields and the remember flag into the current item; the password
     * is copied only when the saved entry remembers it, otherwise the password already typed is
     * kept.
     */
    private void initMemberItem(MemberItem item) {
        MemberItem memberItem = memberVM.getMemberItem().getValue();

        memberItem.setIdNo(item.getIdNo());
        memberItem.setBirthday(item.getBirthday());
        memberItem.setBirthdayCH(item.getBirthdayCH());
        memberItem.setRememberPwd(item.isRememberPwd());
        if (item.isRememberPwd()) {
            memberItem.setPwd(item.getPwd());
            // The button is only ever marked selected here, never cleared, since this line runs
            // only when the flag is true.
            binding.rememberPwdIB.setSelected(item.isRememberPwd());
        }

        memberVM.getMemberItem().setValue(memberItem);
    }

    /**
     * Lists the saved members by ID number; the chosen index maps straight back into the same
     * list.
     */
    private void selectMember(MemberItemList memberItemList) {
        int count = memberItemList.getMemberItems().size();
        final String items[] = new String[count];
        for (int i=0; i<count; i++) {
            items[i] = memberItemList.getMemberItems().get(i).getIdNo();
        }
        new AlertDialog.Builder(context)
                .setTitle("請選擇預設使用者資訊")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Get the dialog selected item
                        MemberItem item = memberItemList.getMemberItems().get(which);
                        initMemberItem(item);
                    }
                })
                .setNeutralButton("取消", null)
                .setCancelable(false)
                .show();
    }
}
