package stub;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.os.Looper;

import com.dradetor.mobile.library.SubFunction.GetHospital;
import com.dradetor.mobile.library.SubFunction.GetMemoList;
import com.dradetor.mobile.library.common.ApplicationShare;
import com.dradetor.mobile.library.data.ICallbackUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** What the zone screen leaves behind when a zone is picked, and a wait for the app's background work. */
public class AppState {

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void until(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The hospitals loaded, the zone chosen and its memo fetched from the server, as ZoneSelect does. */
    public static ApplicationShare enterZone(int zone) {
        ApplicationShare share = (ApplicationShare) RuntimeEnvironment.getApplication();
        new GetHospital().startToGetData((ok, hospitals) -> ApplicationShare.getCommonList().setHospitalItemList(hospitals));
        share.appPreferenceItem.setSelectZone(zone);
        ApplicationShare.getCommonList().setSelectZone(zone);
        AtomicBoolean memoLoaded = new AtomicBoolean();
        share.getMemoList = new GetMemoList();
        share.getMemoList.startToGetData(new Parent(share, memoLoaded));
        until(memoLoaded::get);
        return share;
    }

    private static class Parent extends ContextWrapper implements ICallbackUtils {
        private final AtomicBoolean memoLoaded;

        Parent(ApplicationShare share, AtomicBoolean memoLoaded) {
            super(share);
            this.memoLoaded = memoLoaded;
        }

        public void callBackFunction(int method) {
            if (method == 9009) memoLoaded.set(true);
        }

        public void showProgress(String title, String message) {
        }

        public void hideProgress() {
        }

        public void navBaseActivityFinish() {
        }
    }
}
