/*
 * Fills the online-booking form for a patient whose smoking questionnaire is due, follows its
 * intent into RenewSmoke and answers the options. It then checks the survey the server received
 * and that returning RenewSmoke.AfterRenewSmoke lets the form go on to OnLineBookingDM. Ui helpers
 * build the home screen, submit the form and read each list row as text with a trailing '|', which
 * choose matches against a caption.
 */
package com.dradetor.mobile.hospital.tcmg.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dradetor.mobile.hospital.tcmg.Booking.OnLineBookingDM;
import com.dradetor.mobile.hospital.tcmg.Booking.OnLineBookingSetupDataInput;
import com.dradetor.mobile.hospital.tcmg.R;
import com.dradetor.mobile.hospital.tcmg.Ui;
import com.dradetor.mobile.library.common.CodeUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import stub.AppState;
import stub.ServerRule;

/** A booking whose smoking questionnaire is due goes through RenewSmoke and then books. */
@RunWith(RobolectricTestRunner.class)
public class RenewSmokeTest {
    /**
     * The rule exposes smokeSurveys and bookings recorded by server.server.
     */
    @Rule
    public ServerRule server = new ServerRule();

    private static List<View> rows(RenewSmoke survey) {
        return Ui.rows((ListView) survey.findViewById(R.id.base));
    }

    /** Taps the option whose caption is given. */
    private static void choose(RenewSmoke survey, String caption) {
        for (View row : rows(survey)) {
            // Option rows are those with a selectMe view; their text is the caption followed by
            // '|'.
            if (row.findViewById(R.id.selectMe) != null && Ui.text(row).equals(caption + "|")) {
                row.findViewById(R.id.selectMe).performClick();
                return;
            }
        }
        // Failing with the caption names the option that had no row.
        throw new AssertionError(caption);
    }

    @Test
    public void theAnsweredQuestionnaireIsUploadedAndTheBookingGoesOn() {
        // Zone 0 home, code 0110, no extra argument; E123450003 with ROC birthday 58/8/8 is sent
        // to RenewSmoke.
        OnLineBookingSetupDataInput form = Ui.bookingForm(Ui.home(0), "0110", null);
        Ui.submit(form, "E123450003", 58, 8, 8, CodeUtils.getInstance().getCode(), "1011");
        Intent open = Ui.next(form);
        assertEquals(RenewSmoke.class.getName(), open.getComponent().getClassName());
        RenewSmoke survey = Robolectric.buildActivity(RenewSmoke.class, open).setup().get();
        // Caption, note, then the smoke, betel and alcohol questions with their options, the score and the buttons.
        assertEquals(14, rows(survey).size());
        // Row 12 is the score row, empty of results before any answer.
        assertEquals("暫無評估結果|", Ui.text(rows(survey).get(12)));

        rows(survey).get(13).findViewById(R.id.sureButton).performClick();
        // Confirming with nothing chosen shows the incomplete message and keeps the survey open.
        assertEquals("尚未填寫完成，請在檢查看看。", Ui.message());

        choose(survey, "有吸菸");
        // Choosing the smoker option adds three rows for the follow-up count, moving the score to
        // row 15 and the buttons to row 16.
        assertEquals(17, rows(survey).size());
        choose(survey, "每日10支以下");
        choose(survey, "沒有");
        choose(survey, "偶爾喝");
        assertEquals("建議您減少菸、檳榔或酒的使用。|", Ui.text(rows(survey).get(15)));
        rows(survey).get(16).findViewById(R.id.sureButton).performClick();
        AppState.until(survey::isFinishing);
        assertEquals(RenewSmoke.AfterRenewSmoke, shadowOf(survey).getResultCode());
        Map<String, String> sent = server.server.smokeSurveys().get(0);
        // The posted values are smoke 2, count <10, betel 1 and alcohol 2.
        assertEquals(List.of("E123450003", "2", "<10", "1", "2"),
                List.of(sent.get("idNumber"), sent.get("smoke"), sent.get("smoke_count"), sent.get("betel"), sent.get("alcohol")));

        // The result is handed back to the form by hand; the form then opens OnLineBookingDM and
        // the booking is recorded.
        shadowOf(form).receiveResult(open, RenewSmoke.AfterRenewSmoke, null);
        assertEquals(OnLineBookingDM.class.getName(), Ui.next(form).getComponent().getClassName());
        assertTrue(server.server.bookings().stream().anyMatch(b -> b.idNumber.equals("E123450003")));
    }

    /**
     * Three choice questions with no follow-up count; alcohol has three options and action 5.
     */
    private static final String QUESTIONNAIRE = "[{type:4,memo:'smoke',fromDB:'smoke',action:4,options:[{index:1,caption:'沒有吸菸'},{index:2,caption:'有吸菸'}]},"
            + "{type:4,memo:'betel',fromDB:'betel',action:4,options:[{index:1,caption:'沒有'},{index:2,caption:'有'}]},"
            + "{type:4,memo:'alcohol',fromDB:'alcohol',action:5,options:[{index:1,caption:'不喝酒'},{index:2,caption:'偶爾喝'},{index:3,caption:'經常喝'}]}]";

    @Test
    public void aMultipleChoiceAnswerIsUploaded() throws Exception {
        Ui.Home home = Ui.home(0);
        String name = home.share.getMemoList.getMemoItem().getRenewSmoke();
        // Written under doctor/ with the name from the memo item before the form is built, so
        // RenewSmoke loads this questionnaire.
        Files.write(new File(home.share.getFilesDir(), "doctor/" + name).toPath(), QUESTIONNAIRE.getBytes(StandardCharsets.UTF_8));
        OnLineBookingSetupDataInput form = Ui.bookingForm(home, "0110", null);
        Ui.submit(form, "E123450003", 58, 8, 8, CodeUtils.getInstance().getCode(), "1011");
        RenewSmoke survey = Robolectric.buildActivity(RenewSmoke.class, Ui.next(form)).setup().get();

        choose(survey, "沒有吸菸");
        choose(survey, "沒有");
        choose(survey, "偶爾喝");
        List<View> rows = rows(survey);
        // The confirm button is on the last row, whose index depends on the questionnaire.
        rows.get(rows.size() - 1).findViewById(R.id.sureButton).performClick();
        AppState.until(survey::isFinishing);
        // The chosen alcohol option, index 2, is posted as "2".
        assertEquals("2", server.server.smokeSurveys().get(0).get("alcohol"));
    }
}
