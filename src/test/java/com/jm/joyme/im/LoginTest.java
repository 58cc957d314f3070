/*
 * Checks sign-in against the stubbed server from ImTestSupport. It covers the logged-out defaults
 * of UserManager and the IM client, and a click on the sign-in page's button that must finish the
 * page, store the server's user and connect the IM client under the same id. Editing the user in
 * im.json before signIn shows that the vip and auditMode flags are read from the server response,
 * and that a VIP purchase callback refetches the user.
 */
package com.jm.joyme.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.ui.login.LoginJoyMeActivity;
import com.joyme.chat.R;

import io.rong.imlib.RongIMClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ImTestSupport {

    @Test
    public void loggedOutUntilSignIn() {
        // No user is stored yet, so every flag reads false except the quiet-time check, and the IM
        // client has no current user.
        assertFalse(UserManager.isLoggedIn());
        assertEquals("", UserManager.getUserId());
        assertFalse(UserManager.isVip());
        assertFalse(UserManager.isAuditMode());
        assertTrue(UserManager.isOutsideQuietTime());
        assertNull(RongIMClient.getInstance().getCurrentUserId());
    }

    @Test
    public void signInPageLogsInKeepsTheUserAndConnectsIm() {
        LoginJoyMeActivity page = launch(LoginJoyMeActivity.class, null);
        page.findViewById(R.id.login_btn).performClick();
        // The asserts below run only after the page has begun finishing.
        waitFor(page::isFinishing);
        assertTrue(UserManager.isLoggedIn());
        assertEquals("10001", UserManager.getUserId());
        assertEquals("new", UserManager.getUserStatus());
        // the data's user is not VIP
        assertFalse(UserManager.isVip());
        assertFalse(UserManager.isHost());
        assertEquals("10001", RongIMClient.getInstance().getCurrentUserId());
        // events collects the IM event codes raised so far; this test only requires that 1 was
        // among them.
        assertTrue(events.contains(1));
    }

    @Test
    public void flagsFollowTheServer() {
        server.data("im.json").getAsJsonObject("user").addProperty("vip", true);
        server.data("im.json").getAsJsonObject("user").addProperty("auditMode", true);
        signIn();
        assertTrue(UserManager.isVip());
        assertTrue(UserManager.isAuditMode());
    }

    @Test
    public void vipPurchaseRefreshesTheUser() {
        signIn();
        assertFalse(UserManager.isVip());
        server.data("im.json").getAsJsonObject("user").addProperty("vip", true);
        // The callback is called with null, and the refreshed flag arrives later, so the test
        // waits for it rather than asserting at once.
        LoginJoyMeActivity.onVipPurchased(null);
        waitFor(UserManager::isVip);
    }
}
