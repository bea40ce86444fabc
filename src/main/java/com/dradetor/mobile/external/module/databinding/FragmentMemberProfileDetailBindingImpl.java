/*
 * Fills the member profile detail screen's buttons with the fields of the MemberItem held in
 * MemberVM's memberItem LiveData: name, ID number, birthday, phone, email, password and its
 * confirmation. The constructor maps the view tree into 12 slots, hands the views to the
 * superclass and schedules a first pass. setData and LiveData change events set dirty bits and
 * request a rebind. executeBindings takes those bits, re-registers the observer, reads all seven
 * getters from one getValue() result and writes each one to its button; when the view model, the
 * LiveData or its value is null, all seven buttons get null.
 */
package com.dradetor.mobile.external.module.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradetor.mobile.external.module.BR;

public class FragmentMemberProfileDetailBindingImpl extends FragmentMemberProfileDetailBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only views with no binding expression are listed, at slots 8 to 11; slots 0 to 7 hold the
     * root and the seven text buttons, which are found by their binding tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dradetor.mobile.external.module.R.id.profileRL, 8);
        sViewsWithIds.put(com.dradetor.mobile.external.module.R.id.profilePwdArea, 9);
        sViewsWithIds.put(com.dradetor.mobile.external.module.R.id.rememberPwdIB, 10);
        sViewsWithIds.put(com.dradetor.mobile.external.module.R.id.sendIB, 11);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentMemberProfileDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 12 is the highest slot index in sViewsWithIds (11) plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentMemberProfileDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order: birthdayBtn comes from
        // slot 3, nameBtn from slot 1 and pwdBtn from slot 6. Changing either order without the
        // other puts text on the wrong button.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[3]
            , (android.widget.Button) bindings[7]
            , (android.widget.Button) bindings[5]
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[1]
            , (android.widget.Button) bindings[4]
            , (android.widget.FrameLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.Button) bindings[6]
            , (android.widget.ImageButton) bindings[10]
            , (android.widget.ImageButton) bindings[11]
            );
        // Clearing the tags used to locate each bound view leaves those views with no binding tag
        // once the binding exists.
        this.birthdayBtn.setTag(null);
        this.confirmPwdBtn.setTag(null);
        this.emailBtn.setTag(null);
        this.idNOBtn.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.nameBtn.setTag(null);
        this.phoneBtn.setTag(null);
        this.pwdBtn.setTag(null);
        setRootTag(root);
        // Runs last, after every view field is assigned, because the pass it schedules writes to
        // those fields.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 instead of OR-ing still forces a full pass, because
                // executeBindings reacts to any bit in 0x7.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the data variable is known here; any other id returns false and changes nothing.
        if (BR.data == variableId) {
            setData((com.dradetor.mobile.external.module.member.MemberVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setData(@Nullable com.dradetor.mobile.external.module.member.MemberVM Data) {
        this.mData = Data;
        synchronized(this) {
            // Bit 0x2 marks the view model as replaced, which makes the next pass reread the
            // LiveData and re-register its observer.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Field 0 is the memberItem LiveData; changes from any other id are ignored.
                return onChangeDataMemberItem((androidx.lifecycle.MutableLiveData<com.dradetor.mobile.external.module.member.MemberItem>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataMemberItem(androidx.lifecycle.MutableLiveData<com.dradetor.mobile.external.module.member.MemberItem> DataMemberItem, int fieldId) {
        // LiveData reports changes with BR._all, so only that id marks memberItem dirty and
        // returns true to schedule a rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and reset under the lock, so a change that arrives mid-pass sets new bits for
        // the following pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        java.lang.String dataMemberItemGetValueEmail = null;
        com.dradetor.mobile.external.module.member.MemberVM data = mData;
        java.lang.String dataMemberItemGetValueIdNo = null;
        java.lang.String dataMemberItemGetValuePhone = null;
        java.lang.String dataMemberItemGetValueBirthdayCH = null;
        com.dradetor.mobile.external.module.member.MemberItem dataMemberItemGetValue = null;
        java.lang.String dataMemberItemGetValuePwd = null;
        java.lang.String dataMemberItemGetValueConfirmPwd = null;
        java.lang.String dataMemberItemGetValueName = null;
        androidx.lifecycle.MutableLiveData<com.dradetor.mobile.external.module.member.MemberItem> dataMemberItem = null;

        // Every dirty bit leads to the same full reread; for example a new value posted to the
        // LiveData sets 0x1, and 0x1 & 0x7 is nonzero.
        if ((dirtyFlags & 0x7L) != 0) {



                if (data != null) {
                    // read data.memberItem
                    dataMemberItem = data.getMemberItem();
                }
                // Runs even for a null LiveData, so switching to a view model without one stops
                // observing the old LiveData.
                updateLiveDataRegistration(0, dataMemberItem);


                // getValue is read once, so all seven fields come from the same MemberItem even if
                // the LiveData changes during the pass.
                if (dataMemberItem != null) {
                    // read data.memberItem.getValue()
                    dataMemberItemGetValue = dataMemberItem.getValue();
                }


                if (dataMemberItemGetValue != null) {
                    // read data.memberItem.getValue().getEmail()
                    dataMemberItemGetValueEmail = dataMemberItemGetValue.getEmail();
                    // read data.memberItem.getValue().getIdNo()
                    dataMemberItemGetValueIdNo = dataMemberItemGetValue.getIdNo();
                    // read data.memberItem.getValue().getPhone()
                    dataMemberItemGetValuePhone = dataMemberItemGetValue.getPhone();
                    // read data.memberItem.getValue().getBirthdayCH()
                    dataMemberItemGetValueBirthdayCH = dataMemberItemGetValue.getBirthdayCH();
                    // read data.memberItem.getValue().getPwd()
                    dataMemberItemGetValuePwd = dataMemberItemGetValue.getPwd();
                    // read data.memberItem.getValue().getConfirmPwd()
                    dataMemberItemGetValueConfirmPwd = dataMemberItemGetValue.getConfirmPwd();
                    // read data.memberItem.getValue().getName()
                    dataMemberItemGetValueName = dataMemberItemGetValue.getName();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {

            // Every button is written on each pass, even when only one field changed, because the
            // dirty bits do not track single fields; null values are passed through, so no button
            // keeps the previous member's text.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.birthdayBtn, dataMemberItemGetValueBirthdayCH);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.confirmPwdBtn, dataMemberItemGetValueConfirmPwd);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.emailBtn, dataMemberItemGetValueEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.idNOBtn, dataMemberItemGetValueIdNo);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.nameBtn, dataMemberItemGetValueName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.phoneBtn, dataMemberItemGetValuePhone);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pwdBtn, dataMemberItemGetValuePwd);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): data.memberItem
        flag 1 (0x2L): data
        flag 2 (0x4L): null
    flag mapping end*/
}
