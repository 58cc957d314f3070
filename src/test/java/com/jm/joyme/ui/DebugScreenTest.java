/*
 * Drives every button of TestJoyMeActivity in a single test against StubServer and checks the
 * visible effect of each. The effects are dialogs shown, a preference reset, an upload recorded in
 * the uploads object of the server's vip.json, LoginJoyMeActivity being started, and a wallet
 * dialog fragment filled with prices. The steps share ShadowDialog.getLatestDialog, so their order
 * matters: each dialog check compares against whatever the previous step left as latest.
 */
package com.jm.joyme.ui;

import static com.jm.joyme.mypage.stats.StatsTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.ui.login.LoginJoyMeActivity;
import com.joyme.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Every button of the debug screen. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The latest dialog is compared before and after the click. A button that shows nothing, or
     * shows the same dialog instance again, fails assertNotSame; the result must also be showing.
     */
    private static Dialog clickForDialog(TestJoyMeActivity t, int button) {
        Dialog before = ShadowDialog.getLatestDialog();
        t.findViewById(button).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotSame(before, d);
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void everyButtonDoesItsAction() {
        TestJoyMeActivity t = Robolectric.buildActivity(TestJoyMeActivity.class).setup().get();
        // these three do nothing that can be seen
        t.findViewById(R.id.btn_baby_accept).performClick();
        t.findViewById(R.id.btn_test_crash).performClick();
        t.findViewById(R.id.btn_can_receive_notify).performClick();
        // Nothing has been shown yet in this test, so the latest dialog is still null after the
        // three clicks.
        assertNull(ShadowDialog.getLatestDialog());

        Dialog first = clickForDialog(t, R.id.btn_test_first_vip);
        // The first VIP dialog has no coupon button. The test expects it to be replaced by a
        // second dialog that has one, with the first dismissed.
        assertNull(first.findViewById(R.id.btn_user_coupon));
        waitUntil("coupon dialog", () -> ShadowDialog.getLatestDialog() != first);
        assertFalse(first.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_user_coupon));

        clickForDialog(t, R.id.btn_show_video_free_tip_dialog);

        // A value is seeded so the reset has something to clear. The reset must leave an empty
        // string; a removed key would return the null default instead.
        PrefsStore.putString("k_match_video_count_perday", "3");
        t.findViewById(R.id.btn_reset_videocount).performClick();
        assertEquals("", PrefsStore.getString("k_match_video_count_perday", null));

        t.findViewById(R.id.btn_test_s3).performClick();
        // uploads is the server's live data object, so its size grows when the upload arrives. The
        // single key must begin with /avatar/.
        JsonObject uploads = server.data("vip.json").getAsJsonObject("uploads");
        waitUntil("upload", () -> uploads.size() == 1);
        assertTrue(uploads.keySet().iterator().next().startsWith("/avatar/"));

        Dialog noCoin = clickForDialog(t, R.id.btn_test_nocoin_dialog);
        // The no-coin dialog's price text is expected to be empty here.
        assertEquals("", ((TextView) noCoin.findViewById(R.id.tv_nocoin_price)).getText().toString());

        // The same click must show a confirm dialog and also start LoginJoyMeActivity. Its confirm
        // button then dismisses the dialog.
        Dialog confirm = clickForDialog(t, R.id.btn_test_vip_dialog);
        assertEquals(LoginJoyMeActivity.class.getName(),
                shadowOf(t).getNextStartedActivity().getComponent().getClassName());
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertFalse(confirm.isShowing());

        t.findViewById(R.id.btn_test_wallet_dialog).performClick();
        // The wallet is a fragment tagged wallet_dialog, not a ShadowDialog. The wait holds until
        // its view exists and the price list has the three rows built from the server answer.
        waitUntil("wallet prices", () -> {
            Fragment w = t.getSupportFragmentManager().findFragmentByTag("wallet_dialog");
            return w != null && w.getView() != null
                    && ((LinearLayout) w.getView().findViewById(R.id.wallet_price_list)).getChildCount() == 3;
        });

        Dialog benefit = clickForDialog(t, R.id.btn_test_new_user_benefit_dialog);
        assertNotNull(benefit.findViewById(R.id.btn_benefit_ok));
    }
}
