/*
 * Drives MHBList, opened in its Generate mode, against files written by HealthRecordFile.save, and
 * checks the dialogs it raises, its row list and the files left on disk. Each test taps a button,
 * then polls with AppState.until because rows and dialogs arrive after the tap returns. Dialog
 * text is read through HealthRecordFile.message.
 */
package com.dradetor.mobile.hospital.tcmg.MHB.Base;

import static com.dradetor.mobile.hospital.tcmg.MHB.Base.HealthRecordFile.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import stub.AppState;

/** MHBList: the privacy notice, the saved files, and the SDK's Generate and Fetch as far as its hidden strings let them go. */
@RunWith(RobolectricTestRunner.class)
public class MHBListTest {
    /**
     * Smallest record: only the ID field, whose value becomes the first line of the row text and
     * appears in the delete prompt.
     */
    private static final String RECORD = "{\"myhealthbank\":{\"bdata\":{\"b1.1\":\"A123456789\"}}}";

    /**
     * Every test opens the list the same way; the Generate extra picks the menu type the activity
     * is built with.
     */
    private MHBList open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MHBList.class)
                .putExtra(MHBList.MHBFunctionType, MHBMenuType.Generate);
        return Robolectric.buildActivity(MHBList.class, intent).setup().get();
    }

    @Test
    public void showsThePrivacyNoticeAndTheSavedFilesAndDeletesARow() throws Exception {
        MHBFileInfoItem item = HealthRecordFile.save(RECORD);
        MHBList list = open();
        assertTrue(message(ShadowDialog.getLatestDialog()).contains("隱私權說明"));

        ListView base = list.findViewById(R.id.base);
        // Rows appear after setup returns, so the test waits for the single saved file to show as
        // one child.
        AppState.until(() -> base.getChildCount() == 1);
        TextView row = base.getChildAt(0).findViewById(R.id.fileInfoTV);
        assertTrue(row.getText().toString().startsWith("A123456789\n"));

        base.getChildAt(0).findViewById(R.id.deleteIB).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(message(confirm).contains("A123456789"));
        // Confirming must clear the adapter, MHBHelper's list and the file under MHBData in the
        // app's files directory; all three are checked once the success message shows.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppState.until(() -> "資料刪除成功".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals(0, base.getAdapter().getCount());
        assertTrue(MHBHelper.getFileInfoList().isEmpty());
        assertFalse(new File(list.getFilesDir(), "MHBData/" + item.getName()).exists());
    }

    @Test
    public void generateDeletesTheNewestFileThenStopsAtTheSdksSessionCheck() throws Exception {
        HealthRecordFile.save(RECORD);
        MHBList list = open();
        list.findViewById(R.id.generateIB).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("執行產製後會將現有的舊資料刪除，是否要繼續執行?", message(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The uuid that configure stored under the SDK's blank key makes the session count fail.
        AppState.until(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm);
        // The wait above ends as soon as any alert newer than the confirm dialog appears; its text
        // is then checked here.
        assertEquals("健保局產製服務開啟失敗，發生不明錯誤，可能是網路問題，請稍後在試。",
                message(ShadowAlertDialog.getLatestAlertDialog()));
        // Only one file was saved, so the empty list shows it was removed even though the run then
        // failed.
        assertTrue(MHBHelper.getFileInfoList().isEmpty());
        assertEquals(0, ((ListView) list.findViewById(R.id.base)).getAdapter().getCount());
    }

    @Test
    public void fetchNeedsATicketThenStopsAtTheSdksHiddenAddresses() {
        MHBList list = open();
        list.findViewById(R.id.fetchIB).performClick();
        AppState.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // With no File_Ticket preference stored, Fetch stops at this alert.
        assertEquals("沒有產製的資料，請先執行產製再下載。", message(ShadowAlertDialog.getLatestAlertDialog()));

        // Past the device, ticket and interval checks the first request reads its address from
        // StringDecoder, whose empty table fails the class's initialisation.
        list.getSharedPreferences(list.getPackageName(), 0).edit().putString("File_Ticket_1700000000", "token").commit();
        // A failed static initializer throws ExceptionInInitializerError the first time and
        // NoClassDefFoundError afterwards, both LinkageError subtypes, so this assertion holds
        // whichever one the click meets.
        assertThrows(LinkageError.class, () -> list.findViewById(R.id.fetchIB).performClick());
    }
}
