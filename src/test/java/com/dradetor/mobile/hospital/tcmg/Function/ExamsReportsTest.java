/*
 * Tests the lab report tree. The test logs a member in, runs the ExamsHelper fetch, waits for its
 * callback, then opens ExamsReports, which reads what the fetch loaded. Clicking a lab row unfolds
 * its groups, and clicking a group unfolds its codes, each followed by its report dates. Clicking
 * again folds them back. rows() reads each row's visible text, so the list's shape is checked
 * after every click.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.library.SubFunction.ExamsHelper;
import com.dradetor.mobile.library.common.ApplicationShare;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import stub.AppState;
import stub.ServerRule;

/** Lab reports (function 1009): the member's exams fetched as the home screen does, shown as a tree. */
@RunWith(RobolectricTestRunner.class)
public class ExamsReportsTest {
    @Rule
    public ServerRule server = new ServerRule();

    @Test
    public void showsTheMembersLabsAndFoldsLabsAndGroups() {
        ApplicationShare share = AppState.enterZone(0);
        Screens.login(share, "A123456789", "0750305", "PASS1234");
        // A new ExamsHelper is set on the shared state before the fetch; the screen built below
        // reads the fetched exams from there.
        share.examsHelper = new ExamsHelper();
        AtomicReference<Boolean> synced = new AtomicReference<>();
        share.examsHelper.getExams((success, message) -> synced.set(success));
        // The callback may run later; synced stays null until it does, so the wait ends only once
        // the fetch has answered, whether it succeeded or failed.
        AppState.until(() -> synced.get() != null);

        ExamsReports screen = Robolectric.buildActivity(ExamsReports.class).setup().get();
        ListView list = screen.findViewById(R.id.base);
        assertArrayEquals(new String[] {"血液常規檢查", "生化檢查"}, rows(list));

        click(list, 0);
        // Unfolding the lab at row 0 inserts its one group, so 2 rows become 3.
        assertArrayEquals(new String[] {"血液常規檢查", "全血球計數", "生化檢查"}, rows(list));
        click(list, 1);
        // Unfolding the group at row 1 adds two codes, the first with two report dates and the
        // second with one, so 3 rows become 8.
        assertArrayEquals(new String[] {"血液常規檢查", "全血球計數", "白血球", "2024/03/01", "2023/11/15", "血色素",
                "2024/03/01", "生化檢查"}, rows(list));
        // Row 4 is the first code's second report; its value is shown in red.
        TextView abnormal = list.getAdapter().getView(4, null, list).findViewById(R.id.answerTextview);
        assertEquals("11.3", abnormal.getText().toString());
        assertEquals(screen.getResources().getColor(R.color.red), abnormal.getCurrentTextColor());

        // Folding the group returns to 3 rows; folding the lab then returns to 2.
        click(list, 1);
        assertArrayEquals(new String[] {"血液常規檢查", "全血球計數", "生化檢查"}, rows(list));
        click(list, 0);
        assertEquals(2, list.getAdapter().getCount());
    }

    private static void click(ListView list, int position) {
        // The row view is built fresh, and the position doubles as the item ID.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Each row's first text: lab, group or code name, or a detail's report date. */
    private static String[] rows(ListView list) {
        // A row with none of the ids keeps a null entry; if a row held several, the later id in
        // the array would overwrite the earlier.
        String[] out = new String[list.getAdapter().getCount()];
        int[] ids = {R.id.labTextView, R.id.groupTextView, R.id.nameTextView, R.id.dateTextView};
        for (int i = 0; i < out.length; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            for (int id : ids) {
                if (row.findViewById(id) != null) out[i] = ((TextView) row.findViewById(id)).getText().toString();
            }
        }
        return out;
    }
}
