/*
 * Abstract binding for the login layout: nine public view references (ID number, birthday and
 * password buttons, image buttons and layout areas) plus a MemberVM variable. The concrete
 * subclass's constructor hands in the views once, and they never change. The static inflate and
 * bind helpers go through the data-binding runtime for fragment_login. That returns the
 * FragmentLoginBindingImpl the mapper builds after checking the root tag.
 */
package com.dradetor.mobile.external.module.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dradetor.mobile.external.module.member.MemberVM;

/**
 * login 之 繫結 定義
 */
public abstract class FragmentLoginBinding extends ViewDataBinding {
  @NonNull
  public final Button birthdayBtn;

  @NonNull
  public final RelativeLayout btmTipArea;

  @NonNull
  public final ImageButton forgotPwdIB;

  @NonNull
  public final Button idNoBtn;

  @NonNull
  public final ImageButton loginIB;

  @NonNull
  public final RelativeLayout profileRL;

  @NonNull
  public final Button pwdBtn;

  @NonNull
  public final ImageButton rememberPwdIB;

  @NonNull
  public final ImageButton signUpIB;

  /**
   * Written by the subclass's setData and read during its binding pass to fill the three text
   * buttons.
   */
  @Bindable
  protected MemberVM mData;

  /**
   * The arguments follow the alphabetical order of the field names, not the mapped slot order, so
   * the subclass must cast each slot into the right position.
   */
  protected FragmentLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button birthdayBtn, RelativeLayout btmTipArea, ImageButton forgotPwdIB, Button idNoBtn,
      ImageButton loginIB, RelativeLayout profileRL, Button pwdBtn, ImageButton rememberPwdIB,
      ImageButton signUpIB) {
    super(_bindingComponent, _root, _localFieldCount);
    this.birthdayBtn = birthdayBtn;
    this.btmTipArea = btmTipArea;
    this.forgotPwdIB = forgotPwdIB;
    this.idNoBtn = idNoBtn;
    this.loginIB = loginIB;
    this.profileRL = profileRL;
    this.pwdBtn = pwdBtn;
    this.rememberPwdIB = rememberPwdIB;
    this.signUpIB = signUpIB;
  }

  @Nullable
  public MemberVM getData() {
    return mData;
  }

  /**
   * The concrete binding stores the model, flags it dirty and requests a rebind.
   */
  public abstract void setData(@Nullable MemberVM data);

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the tree is added to root; with false, root only supplies layout
    // params.
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, com.dradetor.mobile.external.module.R.layout.fragment_login, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, com.dradetor.mobile.external.module.R.layout.fragment_login, null, false, component);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // Throws from the mapper if the view's tag is not the fragment_login tag.
    return (FragmentLoginBinding)bind(component, view, com.dradetor.mobile.external.module.R.layout.fragment_login);
  }
}
