/*
 * Declares the views of the member profile detail layout and the MemberVM variable that drives
 * them, plus static inflate and bind factories that build a binding for
 * R.layout.fragment_member_profile_detail. A concrete subclass supplies setData and the binding
 * logic. This class only keeps the views passed to its constructor and exposes the current view
 * model through getData.
 */
package com.dradetor.mobile.external.module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.member.MemberVM;

public abstract class FragmentMemberProfileDetailBinding extends ViewDataBinding {
    /**
     * Each view field is assigned exactly once in the constructor and is marked NonNull, so
     * callers can use it without checks.
     */
    @NonNull
    public final Button birthdayBtn;
    @NonNull
    public final Button confirmPwdBtn;
    @NonNull
    public final Button emailBtn;
    @NonNull
    public final Button idNOBtn;
    @NonNull
    public final Button nameBtn;
    @NonNull
    public final Button phoneBtn;
    @NonNull
    public final FrameLayout profilePwdArea;
    @NonNull
    public final RelativeLayout profileRL;
    @NonNull
    public final Button pwdBtn;
    @NonNull
    public final ImageButton rememberPwdIB;
    @NonNull
    public final ImageButton sendIB;
    /**
     * Holds the view model passed to setData; it is null until setData is called, and getData
     * returns it as is.
     */
    @Bindable
    protected MemberVM mData;

    /**
     * _localFieldCount is the number of observable fields the subclass watches; view arguments
     * must be passed in this parameter order, which the subclass maps from its own slot indices.
     */
    protected FragmentMemberProfileDetailBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button birthdayBtn
        , Button confirmPwdBtn
        , Button emailBtn
        , Button idNOBtn
        , Button nameBtn
        , Button phoneBtn
        , FrameLayout profilePwdArea
        , RelativeLayout profileRL
        , Button pwdBtn
        , ImageButton rememberPwdIB
        , ImageButton sendIB
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.birthdayBtn = birthdayBtn;
        this.confirmPwdBtn = confirmPwdBtn;
        this.emailBtn = emailBtn;
        this.idNOBtn = idNOBtn;
        this.nameBtn = nameBtn;
        this.phoneBtn = phoneBtn;
        this.profilePwdArea = profilePwdArea;
        this.profileRL = profileRL;
        this.pwdBtn = pwdBtn;
        this.rememberPwdIB = rememberPwdIB;
        this.sendIB = sendIB;
    }

    /**
     * Implementations store the view model and schedule a rebind, so the views update on the next
     * binding pass instead of immediately.
     */
    public abstract void setData(@Nullable MemberVM Data);

    @Nullable
    public MemberVM getData() {
        return mData;
    }

    @NonNull
    @UiThread
    public static FragmentMemberProfileDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default binding component, so custom binding adapters registered as
        // the default apply.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @UiThread
    @Deprecated
    public static FragmentMemberProfileDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal inflates the layout and builds the matching binding; root and
        // attachToRoot behave as they do for LayoutInflater.inflate.
        return ViewDataBinding.<FragmentMemberProfileDetailBinding>inflateInternal(inflater, R.layout.fragment_member_profile_detail, root, attachToRoot, component);
    }
    @NonNull
    @UiThread
    public static FragmentMemberProfileDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @UiThread
    @Deprecated
    public static FragmentMemberProfileDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a parent.
        return ViewDataBinding.<FragmentMemberProfileDetailBinding>inflateInternal(inflater, R.layout.fragment_member_profile_detail, null, false, component);
    }
    @NonNull
    public static FragmentMemberProfileDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    public static FragmentMemberProfileDetailBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast assumes the view is the root of this layout, since bind is called with that
        // layout id.
        return (FragmentMemberProfileDetailBinding)bind(component, view, R.layout.fragment_member_profile_detail);
    }
}
