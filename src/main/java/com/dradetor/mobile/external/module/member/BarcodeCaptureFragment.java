/*
 * Shows a back-camera preview and scans QR codes with the Play services vision API, handing the
 * first code whose text contains a fixed URL fragment to the shared MemberVM. The SurfaceView's
 * holder callback drives the camera: creating the surface starts the camera when the camera
 * permission is held, or requests the permission otherwise, and destroying the surface releases
 * the camera. Detections arrive off the UI thread. A matching code is stored in
 * MemberVM.barcodeBack with isFromBarcode set, and the fragment then pops itself from the
 * navigation stack on the UI thread. Frames with only non-matching codes show a message with that
 * code's text instead.
 */
package com.dradetor.mobile.external.module.member;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.dradetor.mobile.external.module.R;
import com.dradetor.mobile.external.module.databinding.FragmentBarcodeBinding;
import com.dradetor.mobile.external.module.library.data.ICallbackUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class BarcodeCaptureFragment extends Fragment {

    public interface Callback{
        void scan(MemberItem memberItem);
    }

    public static final String AutoFocus = "AutoFocus";
    public static final String BarcodeObject = "Barcode";
    private static final String TAG = "Barcode-reader";

    // intent request code to handle updating play services if needed.
    private static final int RC_HANDLE_GMS = 9001;

    // permission request codes need to be < 256
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private static final int ScanBarcode = 1000;

    /**
     * Final and false, so the camera is always built with autofocus disabled.
     */
    private final boolean mAutoFocus = false;
    /**
     * Captured in onCreateView and passed to CameraSource.start once the surface exists.
     */
    private SurfaceHolder mPreview;
    /**
     * Non-null only between a successful build and stopCameraSource, which nulls it so a second
     * release call does nothing.
     */
    private CameraSource mCameraSource;

    private FragmentBarcodeBinding binding;

    private Context context;
    private Callback callback;

    private MemberVM memberVM;

    /**
     * Text of the last non-matching code shown, so the message is reposted only when a different
     * code appears; it is reset to "" in onCreateView, which must run before any detection because
     * equals is called on it.
     */
    private String lastBarcode;
    /**
     * Volatile because it is written and read on the detector thread but reset on the main thread;
     * once true, later frames are ignored, so the pop happens once per view creation.
     */
    private volatile boolean barcodeHandled;
    private ICallbackUtils callbackUtils;

    // Detector.Processor

    private final Detector.Processor<Barcode> barcodeDetectorProcessor = new Detector.Processor<Barcode>() {

        @Override
        public void receiveDetections(Detector.Detections<Barcode> detections) {
            if (barcodeHandled) return;
            SparseArray<Barcode> barcodes = detections.getDetectedItems();
            if (barcodes.size() != 0) {
                boolean find = false;
                // After the loop this holds the matching code's text, or, when nothing matched,
                // the text of the last item examined, which is what the message shows.
                String string="";
                for(int i=0; i < barcodes.size(); i++){
                    Barcode barcode=barcodes.valueAt(i);
                    string=barcode.displayValue;
                    // A substring test anywhere in the display value, so a code that carries a
                    // scheme and host before the fragment, or a query after it, still matches.
                    int index = string.indexOf("webservices.clinic.example/med/intra_CheckC");
                    if( index > -1) {
                        find = true;
                        break;
                    }
                    Log.d(TAG, "receiveDetections: " + string);
                }

                if(find){
                    // Set before the pop is posted so frames detected while the UI thread catches
                    // up are dropped by the guard above.
                    barcodeHandled = true;
                    memberVM.barcodeBack = string;
                    memberVM.isFromBarcode = true;
                    hideMeessge();
                    ((Activity)context).runOnUiThread(new Runnable() {
                        public void run() {
                            NavController controller = Navigation.findNavController((Activity)context, R.id.fragment);
                            controller.popBackStack();
                        }
                    });
                }else{
                    // Cleared on every frame that holds only non-matching codes, not just when the
                    // message changes.
                    memberVM.isFromBarcode = false;
                    // Example: the same foreign code on three frames in a row shows the message on
                    // the first frame only, because the later frames compare equal.
                    if(!lastBarcode.equals(string)) {
                        lastBarcode = string;
                        showMeessge();
                    }
                }

            }
        }

        @Override
        public void release() {
            // nothing to do at this point
        }
    };

    // SurfaceHolder.Callback

    private final SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder surface) {
            // Checked on every surface creation, so coming back to this screen after the
            // permission was granted starts the camera directly.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                    PackageManager.PERMISSION_GRANTED)//聲請相機權限
                startCameraSource();
            else
                requestCameraPermission();
        }

        @Override
        public void surfaceChanged(SurfaceHolder surface, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder surface) {
            // Releases the camera whenever the preview surface goes away, for example when
            // navigating off this screen.
            stopCameraSource();
        }
    };

    // Fragment

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {//建立時呼叫
        // The host activity must implement ICallbackUtils, or this cast throws ClassCastException.
        callbackUtils = (ICallbackUtils) requireActivity();
        context = requireActivity();
        memberVM = ViewModelProviders.of(requireActivity()).get(MemberVM.class);
        // Requires the shared MemberVM to already hold a non-null MemberItem.
        memberVM.getMemberItem().getValue().readFile(context);

        lastBarcode = "";
        barcodeHandled = false;

        // The camera does not start here; it waits for surfaceCreated on the holder callback
        // registered below.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_barcode, container, false);
        initTheme(binding);

        binding.setData(memberVM);
        binding.setLifecycleOwner(requireActivity());

        SurfaceView view = binding.previewSV;
        mPreview = view.getHolder();
        view.getHolder().addCallback(surfaceHolderCallback);

        return binding.getRoot();
    }

    // Private Method

    private void initTheme(FragmentBarcodeBinding binding) {

    }

    @SuppressLint("MissingPermission")//建立鏡頭來源
    private void startCameraSource() throws SecurityException {
        // Restricted to QR codes; the processor is attached before the camera starts so the first
        // frames already reach it.
        BarcodeDetector barcodeDetector =  new BarcodeDetector.Builder(context)
                .setBarcodeFormats(Barcode.QR_CODE).build();
        barcodeDetector.setProcessor(barcodeDetectorProcessor);

        int code = GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(context.getApplicationContext());
        // When Play services are unavailable, the error dialog is shown and no camera is built, so
        // the preview stays empty.
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog((Activity)context, code, RC_HANDLE_GMS);
            dlg.show();
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Creates and starts the camera, previewing at a quarter of the screen size.
        CameraSource.Builder builder = new CameraSource.Builder(context, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(mAutoFocus)
                .setRequestedPreviewSize(metrics.widthPixels/4, metrics.heightPixels/4)
                .setRequestedFps(15.0f);//設定鏡頭影像大小

        mCameraSource = builder.build();
        if (mCameraSource != null) {
            try {
                // Binds the camera output to the preview holder; on IOException the partly built
                // source is released right away.
                mCameraSource.start(mPreview);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                stopCameraSource();
            }
        }
    }

    private void stopCameraSource() {
        if (mCameraSource != null) {
            mCameraSource.release();
            mCameraSource = null;
        }
    }

    /**
     * Posted to the UI thread because it is called from the detector thread; lastBarcode is read
     * when the runnable runs, not when it is posted.
     */
    private void showMeessge(){
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                binding.memo.setText("掃描到非官方條碼:"+lastBarcode);
                binding.memo.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * INVISIBLE rather than GONE, so the layout keeps the message's space.
     */
    private void hideMeessge(){
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                binding.memo.setText("");
                binding.memo.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void requestCameraPermission() {//權限提出要求
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // The request is sent directly while no rationale is due; otherwise a message is shown
        // first and the request follows once the user confirms.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                (Activity) context, Manifest.permission.CAMERA))
            requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
        else
            new AlertDialog.Builder(context)
                    .setTitle(getString(R.string.barcode_dialog_title))
                    .setMessage(R.string.no_camera_permission)
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            requestPermissions(permissions, RC_HANDLE_CAMERA_PERM);
                        }
                    })
                    .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Any other request code is handed to the base class untouched.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty result array is treated as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // We have permission, so create the camerasource
            startCameraSource();
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // After a denial, confirming this dialog leaves the scan screen, so the preview is never
        // shown without the permission.
        new AlertDialog.Builder(context)
                .setTitle(getString(R.string.barcode_dialog_title))
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {//若沒開啟權限，會出現訊息(no_camera_permission)
                    public void onClick(DialogInterface dialog, int id) {
                        NavController controller = Navigation.findNavController((Activity)context, R.id.fragment);
                        controller.popBackStack();
                    }
                })
                .show();
    }
}
