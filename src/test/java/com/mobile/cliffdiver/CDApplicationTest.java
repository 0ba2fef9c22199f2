/*
 * Checks under Robolectric that the app's Application is a CDApplication and that starting it logs
 * the Crashlytics kit, saves the token in the octopus_sdk preferences and logs a sync request.
 */
package com.mobile.cliffdiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CDApplicationTest {

    @Test
    public void startReportsCrashesStoresTheOctopusTokenAndRequestsSync() {
        Application application = RuntimeEnvironment.getApplication();

        assertTrue(application instanceof CDApplication);
        assertEquals("started Crashlytics", ShadowLog.getLogsForTag("Fabric").get(0).msg);
        assertEquals("YOUR_OCTOPUS_SDK_TOKEN", application.getSharedPreferences("octopus_sdk", Context.MODE_PRIVATE).getString("token", null));
        // startSyncAdapter reads the token back from those same preferences, so this message shows
        // setToken ran before the sync request.
        assertEquals("sync requested for token YOUR_OCTOPUS_SDK_TOKEN", ShadowLog.getLogsForTag("Octopus").get(0).msg);
    }
}
