/*
 * Checks two push-consent rules: whether the user answered is kept apart from what the answer was,
 * and how UpdatePushInfoBackgroundTask records a success or a refusal. Every task shares one
 * callback, which appends each result to results, so the list's string form shows the results in
 * call order.
 */
package solriro.seedpaper.com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import solriro.seedpaper.com.app.fcm.UpdatePushInfoBackgroundTask;

public class PushInfoRulesTest extends AppTestBase {
    /**
     * JUnit 4 makes a fresh instance for each test method, so results starts empty in every test.
     */
    private final List<Boolean> results = new ArrayList<>();
    private final UpdatePushInfoBackgroundTask.UpdatePushInfoResultCallback callback = new UpdatePushInfoBackgroundTask.UpdatePushInfoResultCallback() {
        @Override
        public void onUpdatePushInfoResult(boolean result) {
            results.add(result);
        }
    };

    private void update(String deviceToken, boolean isPushEnabled) {
        UpdatePushInfoBackgroundTask task = new UpdatePushInfoBackgroundTask(app(), deviceToken, isPushEnabled);
        task.setCallback(callback);
        task.execute();
        // The assertions after update expect the task to have finished and called back by the time
        // idle() returns.
        idle();
    }

    @Test
    public void consentIsAnsweredApartFromWhatTheAnswerIs() {
        // Before any answer, both flags are false. Storing false then marks the question as
        // answered while the answer stays no.
        assertFalse(prefs().hasAgreedForPushRegistration() || prefs().getAgreedForPushRegistration());
        prefs().putHasAgreedForPushRegistration(false);
        assertTrue(prefs().hasAgreedForPushRegistration());
        assertFalse(prefs().getAgreedForPushRegistration());
        prefs().putHasAgreedForPushRegistration(true);
        assertTrue(prefs().getAgreedForPushRegistration());
    }

    @Test
    public void anAcceptedUpdateStoresTheAnswerAndARefusedOneIsRetriedLater() throws Exception {
        startServer();
        update("token-3", true);
        assertEquals(Boolean.TRUE, server.pushEnabled("token-3"));
        assertTrue(prefs().getAgreedForPushRegistration());
        assertFalse(prefs().getNeedToUpdateDeviceToken());

        // An empty token with push off is expected to fail (results becomes "[true, false]"). The
        // earlier yes stays stored, and the need-to-update flag is set so the update is tried
        // again later.
        update("", false);
        assertEquals("[true, false]", results.toString());
        assertTrue(prefs().getAgreedForPushRegistration());
        assertTrue(prefs().getNeedToUpdateDeviceToken());
    }
}
