/*
 * Host activity for the member screens: it hides the action bar, applies themed header and
 * return-button backgrounds, and owns the NavController of the fragment container. It starts on
 * the login screen but jumps to the profile screen when the activity-scoped MemberVM's item is
 * already logged in. As the callback target for the login and profile fragments, it navigates to
 * the profile on login success, shows the message on failure, and routes logout through
 * backToMenu. The return button's visibility on the login screen follows a configuration flag, and
 * the listener that enforces this is attached only while the activity is resumed.
 */
package com.dradetor.mobile.external.module.member;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.library.common.CommonFunction;
import com.dradetor.mobile.external.module.library.common.CommonFunctionCallBackActivity;
import com.dradetor.mobile.external.module.library.data.PushNewsItem;
import com.dradetor.mobile.external.module.member.tool.MemberManager;
import com.dradetor.mobile.external.module.member.tool.UploadSIGN_LOCATIONLOG;

import java.util.ArrayList;

public class Member extends CommonFunctionCallBackActivity implements MemberProfileFragment.Callback, LoginFragment.Callback {

    private NavController controller;

    private UploadSIGN_LOCATIONLOG uploadSIGN_locationlog;

    private final String PushNewsKey = "PushNewsKey";

    private ArrayList<PushNewsItem> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_member);

        if(getSupportActionBar() !=null) {
            getSupportActionBar().hide();
        }

        ImageButton ret = findViewById(R.id.ret);
        // On the login screen the return button is hidden when the configuration asks for it; the
        // destination listener below keeps this rule after navigation.
        if (MemberManager.getInstance().getConfigItem().isHiddenRetBtn()) {
            ret.setVisibility(View.INVISIBLE);
        }else {
            ret.setVisibility(View.VISIBLE);
        }

        initTheme();

        controller = Navigation.findNavController(this, R.id.fragment);

        // This activity-scoped MemberVM is the same instance the fragments get through
        // ViewModelProviders.of(requireActivity()).
        MemberVM memberVM = ViewModelProviders.of(this).get(MemberVM.class);
        MemberItem item = memberVM.getMemberItem().getValue();
        if (item.isLogin()) {
            controller.navigate(R.id.action_loginFragment_to_memberProfileFragment);
        }
    }

    private final NavController.OnDestinationChangedListener onDestinationChangedListener = new NavController.OnDestinationChangedListener() {
        @Override
        public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
            ImageButton ret = findViewById(R.id.ret);
            // Only the login destination follows the configuration flag; every other destination
            // shows the return button.
            if (destination.getId() == R.id.loginFragment) {//回不到上一頁
                if (MemberManager.getInstance().getConfigItem().isHiddenRetBtn()) {
                    ret.setVisibility(View.INVISIBLE);
                }else {
                    ret.setVisibility(View.VISIBLE);
                }
            }else {
                ret.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Attached in onResume and removed in onPause, so visibility is only adjusted while the
        // activity is in the foreground.
        controller.addOnDestinationChangedListener(onDestinationChangedListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.removeOnDestinationChangedListener(onDestinationChangedListener);
    }

    private void initTheme() {
        Context context = MemberManager.getInstance().getConfigItem().getContext();
        int themeIndex = MemberManager.getInstance().getConfigItem().getThemeIndex();

        int resourceId;

        resourceId = CommonFunction.getThemeResId(context, "top", "mipmap", themeIndex);
        RelativeLayout top = findViewById(R.id.top);
        top.setBackgroundResource(resourceId);

        resourceId = CommonFunction.getThemeResId(context, "ret", "drawable", themeIndex);
        ImageButton ret = findViewById(R.id.ret);
        ret.setBackgroundResource(resourceId);
    }

    /**
     * Lets fragments swap the header image; it does nothing if the header view is absent.
     */
    public void changeTitle(int resourceId) {
        RelativeLayout top = findViewById(R.id.top);
        if (top!=null) {
            top.setBackgroundResource(resourceId);
        }
    }

    @Override
    protected void backToMenu() {
        // Any destination other than update-profile or barcode scan defers to the base class;
        // those two pop back one step instead.
        if (controller.getCurrentDestination().getId() != R.id.updateProfileFragment &&
                controller.getCurrentDestination().getId() != R.id.scanBarcodeFragment) {
            super.backToMenu();
            return;
        }

        if (controller.getCurrentDestination().getId() == R.id.scanBarcodeFragment) {
            MemberVM memberVM = ViewModelProviders.of(this).get(MemberVM.class);
            // Clearing the scan fields keeps the previous screen from treating a cancelled scan as
            // a result.
            memberVM.isFromBarcode = false;
            memberVM.barcodeBack = "";
        }

        controller.popBackStack();
    }

    @Override // MemberProfileFragment.Callback
    public void logout() {
        backToMenu();
    }

    @Override // LoginFragment.Callback
    public void loginDidFinish(boolean isSuccess, String result) {
        if (isSuccess) {
            controller.navigate(R.id.action_loginFragment_to_memberProfileFragment);
            return;
        }

        CommonFunction.showAlertDialog(this.context, "", result);
    }

    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        if (MemberManager.getInstance().getConfigItem().isHiddenRetBtn() &&
                controller.getCurrentDestination() != null &&
                controller.getCurrentDestination().getId() == R.id.loginFragment &&
                (key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_HOME )) {
            // On the login screen with the return button hidden, Back and Home are replaced by the
            // digit-0 key code before reaching the base class, so pressing Back there does not
            // leave the screen.
            key = KeyEvent.KEYCODE_0;//不做任何動作
        }
        return super.onKeyDown(key, event);
    }
}
