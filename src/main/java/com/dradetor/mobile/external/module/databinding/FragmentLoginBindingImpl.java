/*
 * Concrete login binding that copies a member's ID number, birthday text and password from
 * MemberVM into three buttons and keeps them current. A three-bit dirty mask records what changed.
 * setData and LiveData updates each set a bit and lead to a rebind. executeBindings copies and
 * clears the mask under the lock, reads data.getMemberItem().getValue(), then writes the strings.
 * The LiveData is registered as local field 0, so its updates arrive through onFieldChange.
 */
package com.dradetor.mobile.external.module.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dradetor.mobile.external.module.BR;
import com.dradetor.mobile.external.module.R;

/**
 * login 之 繫結 定義
 */
public class FragmentLoginBindingImpl extends FragmentLoginBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only id views without expressions are listed. The bound buttons idNoBtn, birthdayBtn and
        // pwdBtn sit in slots 1 to 3 and the root in slot 0, giving 10 slots.
        sViewsWithIds.put(R.id.profileRL, 4);
        sViewsWithIds.put(R.id.rememberPwdIB, 5);
        sViewsWithIds.put(R.id.loginIB, 6);
        sViewsWithIds.put(R.id.forgotPwdIB, 7);
        sViewsWithIds.put(R.id.btmTipArea, 8);
        sViewsWithIds.put(R.id.signUpIB, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FragmentLoginBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 reserves slot 0 for the memberItem LiveData registered during
        // the binding pass.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[2]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.Button) bindings[1]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.RelativeLayout) bindings[4]
            , (android.widget.Button) bindings[3]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.ImageButton) bindings[9]
            );
        // Tags on the bound views and the root are cleared after mapping. setRootTag then ties the
        // root to this binding.
        this.birthdayBtn.setTag(null);
        this.idNoBtn.setTag(null);
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.pwdBtn.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the constant flag. Any nonzero mask passes the 0x7 test, so the next pass
                // rewrites all three buttons.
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
            // Flag 0x2 marks the data variable. The notify lets observers of this binding hear of
            // the change before a rebind is queued.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the memberItem LiveData. Other slots are not observed and return
                // false.
                return onChangeDataMemberItem((androidx.lifecycle.MutableLiveData<com.dradetor.mobile.external.module.member.MemberItem>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataMemberItem(androidx.lifecycle.MutableLiveData<com.dradetor.mobile.external.module.member.MemberItem> DataMemberItem, int fieldId) {
        // A change reported as _all marks memberItem dirty. Returning true signals that a rebind
        // is needed.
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
        // The mask is copied and zeroed under the lock, so changes that arrive while views are
        // being written set fresh bits for another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String dataMemberItemPwd = null;
        androidx.lifecycle.MutableLiveData<com.dradetor.mobile.external.module.member.MemberItem> dataMemberItem = null;
        java.lang.String dataMemberItemIdNo = null;
        java.lang.String dataMemberItemBirthdayCH = null;
        com.dradetor.mobile.external.module.member.MemberItem androidxLifecycleMutableLiveDataMemberItemGetValue = null;
        com.dradetor.mobile.external.module.member.MemberVM data = mData;

        // For example, setData gives 0x2 and a LiveData update ORs in 0x1 for 0x3. Either way the
        // whole chain is reread.
        if ((dirtyFlags & 0x7L) != 0) {



                // A null model leaves dataMemberItem null. Registering null at slot 0 drops any
                // earlier LiveData observer.
                if (data != null) {
                    // read data.memberItem
                    dataMemberItem = data.getMemberItem();
                }
                updateLiveDataRegistration(0, dataMemberItem);


                if (dataMemberItem != null) {
                    // read data.memberItem.getValue()
                    androidxLifecycleMutableLiveDataMemberItemGetValue = dataMemberItem.getValue();
                }


                // If the model is null or the LiveData holds no member, all three strings stay
                // null and the buttons get null text.
                if (androidxLifecycleMutableLiveDataMemberItemGetValue != null) {
                    // read data.memberItem.getValue().pwd
                    dataMemberItemPwd = androidxLifecycleMutableLiveDataMemberItemGetValue.getPwd();
                    // read data.memberItem.getValue().idNo
                    dataMemberItemIdNo = androidxLifecycleMutableLiveDataMemberItemGetValue.getIdNo();
                    // read data.memberItem.getValue().getBirthdayCH()
                    dataMemberItemBirthdayCH = androidxLifecycleMutableLiveDataMemberItemGetValue.getBirthdayCH();
                }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // The three writes share one condition, so they always happen together.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.birthdayBtn, dataMemberItemBirthdayCH);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.idNoBtn, dataMemberItemIdNo);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.pwdBtn, dataMemberItemPwd);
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
