/*
 * Turns layout resource ids and root-view tag strings into the generated binding classes for four
 * fragment layouts. A static SparseIntArray maps each resource id to a small local constant.
 * getDataBinder switches on that constant and checks the root view's tag string before it
 * constructs the matching binding implementation. getLayoutId goes the other way, from tag to
 * resource id, and convertBrIdToString turns a BR id back into its name. collectDependencies hands
 * the runtime the base adapters mapper as well.
 */
package com.dradetor.mobile.external.module;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dradetor.mobile.external.module.databinding.FragmentBarcodeBindingImpl;
import com.dradetor.mobile.external.module.databinding.FragmentLoginBindingImpl;
import com.dradetor.mobile.external.module.databinding.FragmentMemberProfileBindingImpl;
import com.dradetor.mobile.external.module.databinding.FragmentMemberProfileDetailBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Capacity 4 matches the four layouts. SparseIntArray.get returns 0 for a missing key, which is
   * why the local constants below start at 1.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  private static final int LAYOUT_FRAGMENTBARCODE = 1;

  private static final int LAYOUT_FRAGMENTLOGIN = 2;

  private static final int LAYOUT_FRAGMENTMEMBERPROFILE = 3;

  private static final int LAYOUT_FRAGMENTMEMBERPROFILEDETAIL = 4;

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dradetor.mobile.external.module.R.layout.fragment_barcode, LAYOUT_FRAGMENTBARCODE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dradetor.mobile.external.module.R.layout.fragment_login, LAYOUT_FRAGMENTLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dradetor.mobile.external.module.R.layout.fragment_member_profile, LAYOUT_FRAGMENTMEMBERPROFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.dradetor.mobile.external.module.R.layout.fragment_member_profile_detail, LAYOUT_FRAGMENTMEMBERPROFILEDETAIL);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id comes back as 0, fails the positive test and makes the method return
    // null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The root must carry a tag, and the switch compares it exactly: fragment_login needs
      // "layout/fragment_login_0". Any other string throws IllegalArgumentException rather than
      // returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTBARCODE: {
          if ("layout/fragment_barcode_0".equals(tag)) {
            return new FragmentBarcodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_barcode is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOGIN: {
          if ("layout/fragment_login_0".equals(tag)) {
            return new FragmentLoginBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_login is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEMBERPROFILE: {
          if ("layout/fragment_member_profile_0".equals(tag)) {
            return new FragmentMemberProfileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_member_profile is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMEMBERPROFILEDETAIL: {
          if ("layout/fragment_member_profile_detail_0".equals(tag)) {
            return new FragmentMemberProfileDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_member_profile_detail is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array gives null. For a known layout only the first view's tag is checked
    // and no binding is ever built, so this ends in null unless that tag is missing, which throws.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag yields 0, the same result as a tag that is not in the table.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Ids other than 0 and 1 give null, because SparseArray.get returns null for a missing key.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The base adapters mapper is the only dependency returned, so the list is sized for one.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder classes, so each table is built by its static initialiser the first time it is
   * used. The indexes match the BR constants.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "data");
    }
  }

  private static class InnerLayoutIdLookup {
    /**
     * The inverse of the tag checks in getDataBinder. Each key must match the root tag string
     * exactly.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(4);

    static {
      sKeys.put("layout/fragment_barcode_0", com.dradetor.mobile.external.module.R.layout.fragment_barcode);
      sKeys.put("layout/fragment_login_0", com.dradetor.mobile.external.module.R.layout.fragment_login);
      sKeys.put("layout/fragment_member_profile_0", com.dradetor.mobile.external.module.R.layout.fragment_member_profile);
      sKeys.put("layout/fragment_member_profile_detail_0", com.dradetor.mobile.external.module.R.layout.fragment_member_profile_detail);
    }
  }
}
