/*
 * Checks the MemberManager calls that other screens use, without opening the member activity. Each
 * test writes a logged-in MemberItem to device storage, configures the singleton for zone 1, and
 * waits with AppState.until until verification reports "success" or "fail" into events. The SMS
 * steps report through a MemberCallback that queues "ok message" strings, and answer takes them
 * one at a time. Each step is therefore checked in the order it was called.
 */
package com.dradetor.mobile.external.module.member.tool;

import static org.junit.Assert.*;

import android.app.Activity;

import com.dradetor.mobile.external.module.member.MemberItem;
import com.dradetor.mobile.library.common.CommonFunction;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.AppState;
import stub.ServerRule;

/** What other screens ask of MemberManager: background verification and SMS certification. */
@RunWith(RobolectricTestRunner.class)
public class MemberManagerTest {
    @Rule
    public ServerRule server = new ServerRule();

    private final List<String> events = new ArrayList<>();
    /**
     * The SMS callbacks may arrive on another thread, so the queue hands each result to the test
     * thread, which waits on poll.
     */
    private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();

    /** A member stored on the device (as a login leaves it), then MemberManager configured for zone Y. */
    private MemberManager configured(String id, String birthday, String pwd) {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        MemberItem stored = new MemberItem();
        stored.setIdNo(id);
        stored.setBirthday(birthday);
        stored.setPwd(pwd);
        stored.setLogin(true);
        stored.writeToFile(home);
        // Only the two verification outcomes are recorded, so events is either "[success]" or
        // "[fail]" after one verification.
        CommonFunction.memberManagerConfig(home, 1, "tok", false, new MemberManager.MemberManagerCallback() {
            public void verificationSuccess() { events.add("success"); }
            public void verificationFail() { events.add("fail"); }
        });
        return MemberManager.getInstance();
    }

    private String answer() throws InterruptedException {
        // poll returns null if no answer comes within 10 seconds, and the assertion turns that
        // into a failure.
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(answer);
        return answer;
    }

    /**
     * Joins the flag and message with a space, so a completed check reads "true" followed by the
     * server's message.
     */
    private final MemberManager.MemberCallback callback = (ok, message) -> answers.add(ok + " " + message);

    @Test
    public void verificationRefreshesTheStoredMember() {
        MemberManager mm = configured("A123456789", "0750305", "PASS1234");
        // Verification refreshes the stored member from the server: name, patient number 100001,
        // and a push-news count of 2.
        mm.verification();
        AppState.until(() -> !events.isEmpty());
        assertEquals("[success]", events.toString());
        assertTrue(mm.isMemberVerification());
        assertEquals("王大明", mm.getMemberItem().getName());
        assertEquals(100001, mm.getMemberItem().getPatientNo());
        assertEquals(2, mm.getPushNewsCount());
    }

    @Test
    public void failedVerificationLogsTheMemberOut() {
        // The stored password does not match the server's, so verification fails and logs the
        // member out.
        MemberManager mm = configured("A123456789", "0750305", "OLDPASS");
        mm.verification();
        AppState.until(() -> !events.isEmpty());
        assertEquals("[fail]", events.toString());
        assertFalse(mm.isLogin());
    }

    @Test
    public void smsCertification() throws Exception {
        MemberManager mm = configured("B223456782", "0800101", "ABCD1234");
        mm.verification();
        AppState.until(() -> !events.isEmpty());
        // This member starts uncertified, which is why the SMS flow applies.
        assertFalse(mm.getMemberItem().isCertification());

        mm.memberConformPhone(callback);
        assertEquals("true 您在本院登記的手機號碼為 0922***444，請確認是否正確。", answer());
        mm.sendTokenBySMS(callback);
        assertEquals("true 驗證碼已傳送至 0922***444", answer());
        String code = server.server.lastSmsCode();
        // The wrong code is whichever of "00000" and "11111" differs from the one sent, so the
        // rejection is certain.
        mm.chekSMSTokenToConform(code.equals("00000") ? "11111" : "00000", callback);
        assertEquals("false 驗證碼錯誤，請重新輸入", answer());
        mm.chekSMSTokenToConform(code, callback);
        assertEquals("true 身份認證完成", answer());
        assertTrue(mm.getMemberItem().isCertification());
        // Success sets certification both on the local record and on the server's record.
        assertTrue(server.server.members().stream().anyMatch(x -> x.idNo.equals("B223456782") && x.certification));
    }
}
