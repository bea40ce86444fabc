/*
 * Edits a member profile held in a view model scoped to the host activity, then either updates a
 * logged-in member or registers a new one. Each field button opens an InputHelper dialog, and its
 * callback writes the result into the current MemberItem and sets it back on the LiveData so the
 * data binding refreshes. The login flag read when the view is created decides which fields can be
 * edited and how the send button looks. The flag read again on click decides whether the send
 * button updates or adds. The host activity must implement ICallbackUtils and be a Member, and
 * must also implement Callback when arguments are passed.
 */
package com.dradetor.mobile.external.module.member;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.Navigation;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.databinding.FragmentMemberProfileDetailBinding;
import com.dradetor.mobile.external.module.library.common.CommonFunction;
import com.dradetor.mobile.external.module.library.common.InputHelper;
import com.dradetor.mobile.external.module.library.data.ICallbackUtils;
import com.dradetor.mobile.external.module.member.tool.MemberManager;

public class MemberProfileDetailFragment extends Fragment {
    /**
     * Host activity cast in onCreateView, used to show and hide the progress dialog around network
     * calls.
     */
    private ICallbackUtils callbackUtils;
    private Context context;
    /**
     * Assigned only when arguments are present and left null otherwise, which is why the add
     * completion checks it before use.
     */
    private Callback callback;
    /**
     * Obtained with the activity as scope, so other fragments of the same activity see the same
     * MemberItem.
     */
    private MemberVM memberVM;
    /**
     * One listener shared by all seven field buttons, branching on the clicked view's id.
     */
    private final View.OnClickListener dataInputOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Read up front only to supply default text for the dialogs; each completion callback
            // reads the item again.
            final MemberItem memberItem = memberVM.getMemberItem().getValue();
            Button button = (Button) v;
            String title = "", defaultValue = "";
            // Stays unlimited only for the two password buttons; name, ID and email set their own
            // caps.
            int limitLength = Integer.MAX_VALUE;
            if (v.getId() == R.id.nameBtn) {
                title = "請輸入姓名";
                defaultValue = memberItem.getName();
                limitLength = 20;
            } else if (v.getId() == R.id.idNOBtn) {
                title = "請輸入身分證字號";
                defaultValue = memberItem.getIdNo();
                limitLength = 10;
            } else if (v.getId() == R.id.birthdayBtn) {
                // Birthday uses its own picker: birthday receives the birthdayTWID value and
                // birthdayCH the display form, then the return below skips the generic text
                // dialog.
                InputHelper.getBirthdayTW(context, button, new InputHelper.BirthdayTWCallback() {
                    @Override
                    public void inputCompletion(String birthday, String birthdayDisplay, String birthdayTWID, String birthdayTWDisplay) {
                        MemberItem memberItem = memberVM.getMemberItem().getValue();
                        memberItem.setBirthday(birthdayTWID);
                        memberItem.setBirthdayCH(birthdayTWDisplay);
                        memberVM.getMemberItem().setValue(memberItem);
                    }
                });
                return;
            } else if (v.getId() == R.id.phoneBtn) {
                // Phone uses numeric input capped at 10 characters and returns early, like
                // birthday.
                InputHelper.getInstance().inputNumber(context, button, "請輸入行動電話", memberItem.getPhone(), 10, new InputHelper.Callback() {
                    @Override
                    public void inputCompletion(Button button, String data) {
                        MemberItem memberItem = memberVM.getMemberItem().getValue();
                        memberItem.setPhone(data);
                        memberVM.getMemberItem().setValue(memberItem);
                    }
                });
                return;
            } else if (v.getId() == R.id.emailBtn) {
                title = "請輸入E-MAIL";
                defaultValue = memberItem.getEmail();
                limitLength = 50;
            } else if (v.getId() == R.id.pwdBtn || v.getId() == R.id.confirmPwdBtn) {
                // Both password buttons share one title and keep the unlimited length; only the
                // default value differs.
                if (v.getId() == R.id.pwdBtn)
                    defaultValue = memberItem.getPwd();
                else
                    defaultValue = memberItem.getConfirmPwd();
                title = "請輸入密碼";
            }
            // Reached by the name, ID, email and password buttons; the clicked button is passed
            // through so the callback can tell which field to fill.
            InputHelper.getInstance().inputText(context, button, title, defaultValue, limitLength, new InputHelper.Callback() {
                @Override
                public void inputCompletion(Button button, String data) {
                    // Re-read because the item may have been replaced while the dialog was open.
                    MemberItem memberItem = memberVM.getMemberItem().getValue();
                    if (button.getId() == R.id.nameBtn) {
                        memberItem.setName(data);
                    } else if (button.getId() == R.id.idNOBtn) {
                        // Uppercased before validation and storage, so a lowercase leading letter
                        // is checked and saved the same way.
                        data = data.toUpperCase();
                        memberItem.setIdNo(data);
                        // An empty or invalid number shows an alert and clears the password. A
                        // valid one sets the default password to characters 6 to 9, the last four
                        // of a ten-character ID: "A123456789" gives "6789".
                        if (TextUtils.isEmpty(data) || !CommonFunction.isValidIDorRCNumber(data)) {
                            CommonFunction.showAlertDialog(context, "", "輸入的身分證字號或居留證號不正確");
                            memberItem.setPwd("");
                        } else {
                            memberItem.setPwd(data.substring(6, 10));
                        }
                    } else if (button.getId() == R.id.emailBtn) {
                        memberItem.setEmail(data);
                    } else if (button.getId() == R.id.pwdBtn) {
                        // Both password fields are uppercased the same way, so entries differing
                        // only in case end up equal.
                        memberItem.setPwd(data.toUpperCase());
                    } else if (button.getId() == R.id.confirmPwdBtn) {
                        memberItem.setConfirmPwd(data.toUpperCase());
                    }
                    // Setting the same mutated object again is what notifies observers, including
                    // the binding.
                    memberVM.getMemberItem().setValue(memberItem);
                }
            });
        }
    };

    /**
     * True only when the fragment was opened with arguments; it decides what happens after a
     * successful add.
     */
    private boolean isFromBooking = false;

    /**
     * Implemented by the host activity to receive the new member in the booking flow.
     */
    public interface Callback {
        void memberProfileDetailDidAddMemberForBooking(MemberItem memberItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both casts throw ClassCastException if the host activity does not implement the
        // interface.
        callbackUtils = (ICallbackUtils) requireActivity();
        context = requireActivity();
        memberVM = ViewModelProviders.of(requireActivity()).get(MemberVM.class);
        // Any arguments are treated as the booking entry: the parcelable under "MemberItem"
        // replaces the view model's current item.
        if (getArguments() != null) {
            callback = (Callback) requireActivity();
            MemberItem memberItem = getArguments().getParcelable("MemberItem");
            memberVM.getMemberItem().setValue(memberItem);
            isFromBooking = true;
        }
        final FragmentMemberProfileDetailBinding binding =
                DataBindingUtil.inflate(inflater, R.layout.fragment_member_profile_detail,
                        container, false);
        initTheme(binding);
        binding.setData(memberVM);
        // The activity as lifecycle owner lets the binding observe the view model's LiveData.
        binding.setLifecycleOwner(requireActivity());

        // Read once here, so the field layout does not change if login state changes while the
        // view is shown.
        final boolean isLogin = memberVM.getMemberItem().getValue().isLogin();
        if (isLogin) {
            binding.idNOBtn.setEnabled(false);
            binding.birthdayBtn.setEnabled(false);
            binding.profilePwdArea.setVisibility(View.GONE);
            binding.rememberPwdIB.setVisibility(View.GONE);
            // Gray text marks the locked ID and birthday fields; black restores them in the else
            // branch.
            binding.idNOBtn.setTextColor(Color.rgb(128, 128, 128));
            binding.birthdayBtn.setTextColor(Color.rgb(128, 128, 128));
            // Replaces the send background set in initTheme with the update variant for logged-in
            // members.
            int skinIndex = MemberManager.getInstance().getConfigItem().getThemeIndex();
            int resId = CommonFunction.getThemeResId(context, "profile_detail_update_sendIB", "drawable", skinIndex);
            binding.sendIB.setBackgroundResource(resId);
        } else {
            binding.idNOBtn.setEnabled(true);
            binding.birthdayBtn.setEnabled(true);
            binding.profilePwdArea.setVisibility(View.VISIBLE);
            binding.rememberPwdIB.setVisibility(View.VISIBLE);
            binding.idNOBtn.setTextColor(Color.rgb(0, 0, 0));
            binding.birthdayBtn.setTextColor(Color.rgb(0, 0, 0));
        }

        binding.sendIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Login state is checked again at click time and picks update or add.
                if (memberVM.getMemberItem().getValue().isLogin()) {
                    // 更新資料
                    callbackUtils.showProgress("", "資料處理中");
                    // The inner callback class needs an enclosing MemberVM, so a new one is built
                    // just to host it; the update itself runs on the shared memberVM.
                    memberVM.updateProfile(new MemberVM(requireActivity().getApplication()).new MemberVMCallback() {
                        @Override
                        public void updateProfileCompletion(boolean success, String message) {
                            callbackUtils.hideProgress();
                            if (success) {
                                // On success the fragment pops itself and returns to the previous
                                // screen.
                                Navigation.findNavController(v).popBackStack();
                            } else {
                                CommonFunction.showAlertDialog(context, "", message);
                            }
                        }
                    });
                } else {
                    // 新增會員
                    callbackUtils.showProgress("", "資料處理中");
                    memberVM.addMember(new MemberVM(requireActivity().getApplication()).new MemberVMCallback() {
                        @Override
                        public void addMemberCompletion(boolean success, String message) {
                            callbackUtils.hideProgress();
                            if (success) {
                                // In the booking flow the new member is handed to the activity and
                                // this screen stays; otherwise the member is logged in locally.
                                if (isFromBooking) {
                                    if (callback != null)
                                        callback.memberProfileDetailDidAddMemberForBooking(memberVM.getMemberItem().getValue());
                                } else {
                                    CommonFunction.showAlertDialog(context,"", "您已成功加入會員");
                                    MemberItem memberItem = memberVM.getMemberItem().getValue();
                                    // Marked as logged in, then written to file, published, added
                                    // to the member list, followed by navigation to the profile
                                    // screen and a verification call.
                                    memberItem.setLogin(true);
                                    memberItem.writeToFile(context);
                                    memberVM.getMemberItem().setValue(memberItem);
                                    memberVM.addToMemberList(memberItem);
                                    Navigation.findNavController(v).navigate(R.id.action_updateProfileFragment_to_memberProfileFragment);
                                    MemberManager.getInstance().verification();
                                }
                            } else {
                                CommonFunction.showAlertDialog(context,"", message);
                            }
                        }
                    });
                }
            }
        });

        // Flips the remember flag and the button's selected state together so the icon matches the
        // stored value.
        binding.rememberPwdIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MemberItem memberItem = memberVM.getMemberItem().getValue();
                memberItem.setRememberPwd(!memberItem.isRememberPwd());
                memberVM.getMemberItem().setValue(memberItem);
                v.setSelected(!v.isSelected());
            }
        });
        binding.nameBtn.setOnClickListener(dataInputOnClick);
        binding.idNOBtn.setOnClickListener(dataInputOnClick);
        binding.birthdayBtn.setOnClickListener(dataInputOnClick);
        binding.phoneBtn.setOnClickListener(dataInputOnClick);
        binding.emailBtn.setOnClickListener(dataInputOnClick);
        binding.pwdBtn.setOnClickListener(dataInputOnClick);
        binding.confirmPwdBtn.setOnClickListener(dataInputOnClick);
        return binding.getRoot();
    }

    /**
     * Looks up skin-specific resources by name and theme index from MemberManager's config, using
     * the config's context rather than the fragment's.
     */
    private void initTheme(FragmentMemberProfileDetailBinding binding) {
        Context context = MemberManager.getInstance().getConfigItem().getContext();
        int skinIndex = MemberManager.getInstance().getConfigItem().getThemeIndex();
        int resId = CommonFunction.getThemeResId(context, "profile_top", "mipmap", skinIndex);
        ((Member) getActivity()).changeTitle(resId);

        // The password area gets a themed background even when it is hidden for logged-in members.
        resId = CommonFunction.getThemeResId(context, "profile_detail_profileRL", "mipmap", skinIndex);
        binding.profileRL.setBackgroundResource(resId);

        resId = CommonFunction.getThemeResId(context, "profile_detail_profilePwdArea", "mipmap", skinIndex);
        binding.profilePwdArea.setBackgroundResource(resId);

        // Default send background; onCreateView overrides it for logged-in members.
        resId = CommonFunction.getThemeResId(context, "profile_detail_sendIB", "drawable", skinIndex);
        binding.sendIB.setBackgroundResource(resId);

        resId = CommonFunction.getThemeResId(context, "profile_detail_rememberPwdIB", "drawable", skinIndex);
        binding.rememberPwdIB.setBackgroundResource(resId);
    }
}
