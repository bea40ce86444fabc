package com.dradetor.mobile.library.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.dradetor.mobile.library.data.AppPreferenceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationShareTest {

    @Test
    public void theManifestsApplicationBootsWithItsHelpers() {
        ApplicationShare share = (ApplicationShare) RuntimeEnvironment.getApplication();
        assertSame(share, ApplicationShare.getAppContext());
        assertNotNull(ApplicationShare.getCommonList());
        assertNotNull(share.cf);
        assertNotNull(share.setupItem);
        assertNotNull(share.appPreferenceItem);
        assertNotNull(share.fcmHelper);
        assertNotNull(share.remindHelper);
        assertNotNull(share.getDept);
        assertNotNull(share.getOPDProgress);
        assertNotNull(share.getCovid19CdcPtType);
        assertNotNull(share.checkInHelper);
    }

    @Test
    public void settingsSurviveASaveAndLoadThroughTheirPacking() {
        ApplicationShare share = (ApplicationShare) RuntimeEnvironment.getApplication();
        share.appPreferenceItem.setSelectZone(2);
        share.appPreferenceItem.setShowPrivacy(false);
        share.appPreferenceItem.save();

        AppPreferenceItem loaded = new AppPreferenceItem().load();
        assertEquals(2, loaded.getSelectZone());
        assertFalse(loaded.getShowPrivacy());
    }
}
