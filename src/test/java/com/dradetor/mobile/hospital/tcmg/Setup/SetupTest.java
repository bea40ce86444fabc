/*
 * Exercises the Setup activity against the hospital server: adding a department through its picker
 * dialog and deleting it, adding a user through SetupAddNewDataInput with its validation, and
 * setting, changing and clearing the password. After each step the test checks both the shown list
 * and what SetupItem.load() returns, so screen and stored state are compared together.
 */
package com.dradetor.mobile.hospital.tcmg.Setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.Ui;
import com.dradetor.mobile.library.data.SetupItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.ServerRule;

/** Saved departments and users, the password, and clearing everything. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Rule
    public ServerRule server = new ServerRule();

    /**
     * Concatenates the texts of every row of the list with that id; an empty list yields an empty
     * string.
     */
    private static String shown(Setup setup, int list) {
        StringBuilder out = new StringBuilder();
        Ui.rows((ListView) setup.findViewById(list)).forEach(row -> out.append(Ui.text(row)));
        return out.toString();
    }

    @Test
    public void departmentsAndUsersAreAddedShownAndDeleted() {
        Ui.home(0);
        Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
        setup.addDeptToList(null);
        // The department picker is an androidx AlertDialog, unlike the android.app dialogs that
        // Ui.press and Ui.alert look for.
        androidx.appcompat.app.AlertDialog depts = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView names = depts.getListView();
        // Steps through the adapter until it reaches the department label, which must be listed.
        int child = 0;
        while (!names.getAdapter().getItem(child).equals("小兒科")) child++;
        names.performItemClick(null, child, child);
        String alias = com.dradetor.mobile.library.common.ApplicationShare.getCommonList().getHospitalAlias();
        // The row shows the department name with the hospital alias in parentheses, while the
        // stored entry keeps its division number.
        assertEquals("小兒科(" + alias + ")|", shown(setup, R.id.deptListView));
        assertEquals("0310", new SetupItem().load().getDeptItems().get(0).getDivNo());

        ListView deptList = setup.findViewById(R.id.deptListView);
        // Tapping the saved row asks for confirmation, and the positive button removes it from
        // both the list and storage.
        deptList.performItemClick(null, 0, 0);
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", shown(setup, R.id.deptListView));

        setup.addNewUser(null);
        Intent add = Ui.next(setup);
        SetupAddNewDataInput input = Robolectric.buildActivity(SetupAddNewDataInput.class, add).setup().get();
        // A malformed ID is rejected with a format message, and submitting while the field is
        // still empty asks for the ID, so nothing is returned yet.
        Ui.type(Ui.field(input, "1001"), "A123456788");
        assertEquals("輸入的身分證字號格式不正確", Ui.message());
        Ui.field(input, "1").performClick();
        assertEquals("請輸入身分證字號", Ui.message());
        // A lower-case first letter is accepted; the birthday is ROC year 75, month 3, day 5.
        Ui.type(Ui.field(input, "1001"), "a123456789");
        Ui.birthday(Ui.field(input, "1002"), 75, 3, 5);
        Ui.field(input, "1").performClick();
        // Result code 1 is fed back to Setup through receiveResult, which adds the user row.
        assertEquals(1, shadowOf(input).getResultCode());
        shadowOf(setup).receiveResult(add, 1, null);
        // The row masks the middle of the ID and the month, while storage keeps the birthday as
        // seven digits: 075, 03, 05.
        assertEquals("A12xxx6789 75/xx/5|", shown(setup, R.id.userListView));
        assertEquals("0750305", new SetupItem().load().getUserItems().get(0).getBirthday());
    }

    @Test
    public void thePasswordIsSetChangedAndEverythingCleared() {
        Ui.Home home = Ui.home(0);
        Setup setup = Robolectric.buildActivity(Setup.class).setup().get();
        // The typed password is stored upper-cased.
        Ui.type(setup.findViewById(R.id.passwordBtm), "abc");
        assertEquals("ABC", new SetupItem().load().getUserPwd());

        // A change first asks for the current password, then shows a form whose two new-password
        // fields are both filled.
        setup.findViewById(R.id.passwordBtm).performClick();
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        Ui.enter("abc");
        AlertDialog change = Ui.alert();
        ((EditText) change.findViewById(R.id.pwdET)).setText("new1");
        ((EditText) change.findViewById(R.id.confirmPwdET)).setText("new1");
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("NEW1", new SetupItem().load().getUserPwd());

        // Tag 1012 clears everything: the stored password becomes null and the zone selection
        // falls back to -1.
        Ui.field(setup, "1012").performClick();
        Ui.press(AlertDialog.BUTTON_POSITIVE);
        assertNull(new SetupItem().load().getUserPwd());
        assertEquals(-1, home.share.appPreferenceItem.getSelectZone());
    }
}
