/*
 * Binds a member profile screen to a MemberVM so that the name text view shows the name of the
 * MemberItem held in the view model's memberItem LiveData. The constructor maps the inflated view
 * tree into an array, hands the views to the superclass and calls invalidateAll to schedule a
 * first pass. setData and LiveData change callbacks set bits in mDirtyFlags and request a rebind.
 * executeBindings then takes and clears those bits under the object lock, re-registers the
 * observer on the current LiveData and writes the name, or null when any link in the chain is
 * missing.
 */
package com.dradetor.mobile.external.module.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dradetor.mobile.external.module.BR;

public class FragmentMemberProfileBindingImpl extends FragmentMemberProfileBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps layout ids to slots in the array that mapBindings fills; slots 0 and 1 hold the root
     * and the name view, which are found by their binding tags instead of by id.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.dradetor.mobile.external.module.R.id.userInfoLL, 2);
        sViewsWithIds.put(com.dradetor.mobile.external.module.R.id.userIconIV, 3);
        sViewsWithIds.put(com.dradetor.mobile.external.module.R.id.updateProfileIB, 4);
        sViewsWithIds.put(com.dradetor.mobile.external.module.R.id.changePwdIB, 5);
        sViewsWithIds.put(com.dradetor.mobile.external.module.R.id.logOutIB, 6);
        sViewsWithIds.put(com.dradetor.mobile.external.module.R.id.base, 7);
        sViewsWithIds.put(com.dradetor.mobile.external.module.R.id.functionIBArea, 8);
        sViewsWithIds.put(com.dradetor.mobile.external.module.R.id.scanIB, 9);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    /**
     * The count 10 is the highest slot index in sViewsWithIds (9) plus one, so every mapped view
     * has room in the array.
     */
    public FragmentMemberProfileBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private FragmentMemberProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields: only the memberItem LiveData, registered
        // as field 0 in executeBindings. Each cast must match the view type at that slot in the
        // layout, or construction throws ClassCastException.
        super(bindingComponent, root, 1
            , (android.widget.ListView) bindings[7]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clearing the tags used to locate the root and name view leaves those views with no
        // binding tag once the binding exists.
        this.mboundView0.setTag(null);
        this.userName.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning 0x4 instead of OR-ing still forces a full pass, because executeBindings reacts
        // to any of the bits in 0x7.
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True as long as any dirty bit is still waiting for executeBindings to consume it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the data variable is known here; any other id leaves the binding unchanged and
        // returns false so the caller can tell it was not applied.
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
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.data);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the memberItem LiveData registered in executeBindings; changes from any other
        // id are ignored and return false.
        switch (localFieldId) {
            case 0 :
                return onChangeDataMemberItem((androidx.lifecycle.MutableLiveData<com.dradetor.mobile.external.module.member.MemberItem>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeDataMemberItem(androidx.lifecycle.MutableLiveData<com.dradetor.mobile.external.module.member.MemberItem> DataMemberItem, int fieldId) {
        // LiveData changes are reported with BR._all, so only that id marks memberItem dirty;
        // returning true asks the base class to schedule a rebind.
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
        // Snapshot and reset in one locked step, so a change that arrives while binding sets fresh
        // bits for the next pass rather than being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        com.dradetor.mobile.external.module.member.MemberItem dataMemberItemGetValue = null;
        com.dradetor.mobile.external.module.member.MemberVM data = mData;
        java.lang.String dataMemberItemGetValueName = null;
        androidx.lifecycle.MutableLiveData<com.dradetor.mobile.external.module.member.MemberItem> dataMemberItem = null;

        // Any dirty bit rereads the whole chain; for example setData alone gives dirtyFlags 0x2,
        // and 0x2 & 0x7 is nonzero.
        if ((dirtyFlags & 0x7L) != 0) {



                if (data != null) {
                    // read data.memberItem
                    dataMemberItem = data.getMemberItem();
                }
                // Runs even when dataMemberItem is null, so replacing or clearing the view model
                // stops observing the old LiveData.
                updateLiveDataRegistration(0, dataMemberItem);


                if (dataMemberItem != null) {
                    // read data.memberItem.getValue()
                    dataMemberItemGetValue = dataMemberItem.getValue();
                }


                if (dataMemberItemGetValue != null) {
                    // read data.memberItem.getValue().getName()
                    dataMemberItemGetValueName = dataMemberItemGetValue.getName();
                }
        }
        // batch finished
        if ((dirtyFlags & 0x7L) != 0) {

            // A null name is passed through as is, so the text view never keeps the previous
            // member's name.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.userName, dataMemberItemGetValueName);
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
