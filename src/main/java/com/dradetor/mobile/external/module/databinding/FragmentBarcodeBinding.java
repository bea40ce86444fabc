/*
 * Abstract binding for the barcode layout. It exposes the memo TextView, the previewSV SurfaceView
 * and a MemberVM variable. The inflate methods build the fragment_barcode tree through
 * ViewDataBinding.inflateInternal, and bind wraps a tree that is already inflated. Both paths end
 * in the FragmentBarcodeBindingImpl that the mapper creates after checking the root tag. The
 * overloads without a component pass DataBindingUtil's default component on.
 */
package com.dradetor.mobile.external.module.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dradetor.mobile.external.module.member.MemberVM;

/**
 * fragment barcode 를 繫結定義
 */
public abstract class FragmentBarcodeBinding extends ViewDataBinding {
  @NonNull
  public final TextView memo;

  @NonNull
  public final SurfaceView previewSV;

  /**
   * Assigned only by the subclass's setData and read back by getData, so it is null until set.
   */
  @Bindable
  protected MemberVM mData;

  protected FragmentBarcodeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView memo, SurfaceView previewSV) {
    super(_bindingComponent, _root, _localFieldCount);
    this.memo = memo;
    this.previewSV = previewSV;
  }

  @Nullable
  public MemberVM getData() {
    return mData;
  }

  /**
   * The concrete binding decides whether storing the model also schedules a rebind.
   */
  public abstract void setData(@Nullable MemberVM data);

  @NonNull
  public static FragmentBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentBarcodeBinding>inflateInternal(inflater, com.dradetor.mobile.external.module.R.layout.fragment_barcode, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBarcodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentBarcodeBinding>inflateInternal(inflater, com.dradetor.mobile.external.module.R.layout.fragment_barcode, null, false, component);
  }

  @NonNull
  public static FragmentBarcodeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBarcodeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper builds a barcode binding only for the fragment_barcode
    // tag. Any other tag throws there instead.
    return (FragmentBarcodeBinding)bind(component, view, com.dradetor.mobile.external.module.R.layout.fragment_barcode);
  }
}
