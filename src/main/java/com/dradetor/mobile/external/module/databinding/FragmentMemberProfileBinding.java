/*
 * Abstract binding for the member profile layout. It gives typed access to the list, the user icon
 * and name, the info areas, and the image buttons for scan, password change, profile update and
 * log out, along with a MemberVM variable. A subclass sets the final fields once through the
 * protected constructor. inflate builds the fragment_member_profile tree and bind wraps an
 * existing one, both through the data-binding runtime. The runtime asks the mapper for the
 * concrete class after checking the root's layout tag.
 */
package com.dradetor.mobile.external.module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dradetor.mobile.external.module.member.MemberVM;

/**
 * member profile fragment
 */
public abstract class FragmentMemberProfileBinding extends ViewDataBinding {
  /**
   * Public and final: each is set once in the constructor and always refers to the same view in
   * this tree.
   */
  @NonNull
  public final ListView base;

  @NonNull
  public final ImageButton changePwdIB;

  @NonNull
  public final LinearLayout functionIBArea;

  @NonNull
  public final ImageButton logOutIB;

  @NonNull
  public final ImageButton scanIB;

  @NonNull
  public final ImageButton updateProfileIB;

  @NonNull
  public final ImageView userIconIV;

  @NonNull
  public final LinearLayout userInfoLL;

  @NonNull
  public final TextView userName;

  /**
   * Null until setData is called. The concrete subclass decides how assigning it affects the
   * views.
   */
  @Bindable
  protected MemberVM mData;

  /**
   * Parameters arrive in alphabetical order of field name, not layout order, so a subclass must
   * pass each view in the matching position.
   */
  protected FragmentMemberProfileBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ListView base, ImageButton changePwdIB, LinearLayout functionIBArea,
      ImageButton logOutIB, ImageButton scanIB, ImageButton updateProfileIB, ImageView userIconIV,
      LinearLayout userInfoLL, TextView userName) {
    super(_bindingComponent, _root, _localFieldCount);
    this.base = base;
    this.changePwdIB = changePwdIB;
    this.functionIBArea = functionIBArea;
    this.logOutIB = logOutIB;
    this.scanIB = scanIB;
    this.updateProfileIB = updateProfileIB;
    this.userIconIV = userIconIV;
    this.userInfoLL = userInfoLL;
    this.userName = userName;
  }

  @Nullable
  public MemberVM getData() {
    return mData;
  }

  public abstract void setData(@Nullable MemberVM data);

  @NonNull
  public static FragmentMemberProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The overloads without a component fall back to DataBindingUtil's default component and then
    // use the deprecated variants.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMemberProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentMemberProfileBinding>inflateInternal(inflater, com.dradetor.mobile.external.module.R.layout.fragment_member_profile, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMemberProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMemberProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and no attach, no container supplies layout params to the returned tree.
    return ViewDataBinding.<FragmentMemberProfileBinding>inflateInternal(inflater, com.dradetor.mobile.external.module.R.layout.fragment_member_profile, null, false, component);
  }

  @NonNull
  public static FragmentMemberProfileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMemberProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // The mapper throws IllegalArgumentException when the view's tag is not the
    // fragment_member_profile tag.
    return (FragmentMemberProfileBinding)bind(component, view, com.dradetor.mobile.external.module.R.layout.fragment_member_profile);
  }
}
