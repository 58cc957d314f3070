/*
 * Drives the VIP page and the coupon dialog in Robolectric against a StubServer started for each
 * test. Each test opens pages through open(), which records every ActivityController so that
 * tearDown can destroy them before the user is logged out and the server stops. vipPage() opens
 * VipFragment in the container activity and returns only once the first card carries a product
 * tag, which means the product list has been bound. The tests then click views by id and check the
 * cards, the toasts, the dialogs, the activity result and the next started intent.
 */
package com.jm.joyme.ui.my;

import static com.jm.joyme.mypage.stats.StatsTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.jm.joyme.network.model.CouponInfo;
import com.jm.joyme.network.model.VipProduct;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.ui.CouponDialogs;
import com.jm.joyme.ui.guide.MEContainerJoyMeActivity;
import com.joyme.chat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The VIP page and the coupon dialogs, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class VipPageTest {
    /**
     * A new server is started in setUp and stopped in tearDown. Tests change its routes or its
     * JSON data before they open a page, so the page loads the changed answers.
     */
    private StubServer server;
    /**
     * Holds every controller created by open(), so tearDown can take each one through pause, stop
     * and destroy. The plain activity built in the coupon test is not added here.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The page checks VIP state through UserManager, so a user is set before any page is
        // created.
        server = StubServer.start();
        UserManager.User u = new UserManager.User();
        u.userId = "v1";
        UserManager.setUser(u);
    }

    @After
    public void tearDown() {
        // the page disconnects the shared billing client when destroyed
        for (ActivityController<?> c : opened) {
            // The order matters: pages are torn down while the user and the server still exist,
            // and only then is the user logged out and the server stopped.
            c.pause().stop().destroy();
        }
        UserManager.logout();
        server.stop();
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so the returned
     * activity is already on screen.
     */
    private MEContainerJoyMeActivity open(Intent intent) {
        ActivityController<MEContainerJoyMeActivity> c =
                Robolectric.buildActivity(MEContainerJoyMeActivity.class, intent).setup();
        opened.add(c);
        return c.get();
    }

    private View vipPage() {
        Intent i = new Intent().putExtra(MEContainerJoyMeActivity.EXTRA_FRAGMENT, VipFragment.class.getName());
        // The current fragment is the VipFragment named in the extra. The wait runs the looper
        // until card_ll_1 holds a tag, so the assertions never see cards that are still empty.
        View v = open(i).getCurrentFragment().requireView();
        waitUntil("cards", () -> v.findViewById(R.id.card_ll_1).getTag() != null);
        return v;
    }

    private static String text(View v, int id) {
        // The cast is unchecked, so id must name a TextView inside v. A wrong id throws instead of
        // failing an assertion.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void vipPageShowsProductsAndBuyingAnswersUnpaid() {
        View v = vipPage();
        // With the server's default data there are seven child rows in vip_pri_layout and three
        // filled cards.
        assertEquals(7, ((LinearLayout) v.findViewById(R.id.vip_pri_layout)).getChildCount());
        View c1 = v.findViewById(R.id.card_ll_1), c2 = v.findViewById(R.id.card_ll_2), c3 = v.findViewById(R.id.card_ll_3);
        assertEquals("1 Week", text(c1, R.id.day_num));
        assertEquals("$14.99", text(c2, R.id.price));
        assertEquals("$0.50/day", text(c2, R.id.money));
        // Card 2 is the default: only it shows hot_layout, and it starts out selected. Card 1
        // hides saved_layout with INVISIBLE, which keeps its space, while card 3 shows its saving
        // text.
        assertEquals(View.VISIBLE, c2.findViewById(R.id.hot_layout).getVisibility());
        assertEquals(View.GONE, c1.findViewById(R.id.hot_layout).getVisibility());
        assertEquals(View.INVISIBLE, c1.findViewById(R.id.saved_layout).getVisibility());
        assertEquals("Save 50%", text(c3, R.id.save_money));
        assertTrue(c2.isSelected());

        // Clicking another card moves the selection, so exactly one card stays selected.
        c3.performClick();
        assertTrue(c3.isSelected());
        assertFalse(c2.isSelected());
        // The dialog is captured before buying so the final check can show that no new dialog
        // appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        v.findViewById(R.id.send_btn).performClick();
        // The purchase answer arrives asynchronously, so the test waits for any toast and then
        // checks that it is the unavailable message.
        waitUntil("billing answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(v.getContext().getString(R.string.vip_pay_unavailable), ShadowToast.getTextOfLatestToast());
        // nothing paid: no VIP, no confirm or coupon dialog
        assertFalse(UserManager.isVip());
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterProductWinsItsCardAndOtherIndexesAreSkipped() {
        // Two products claim cardIndex 1 and one claims 4. The later one wins card 1 and index 4
        // is ignored, so cards 2 and 3 stay untagged.
        server.route("/vip/products", req -> List.of(
                Map.of("productId", "a", "cardIndex", 1, "dayText", "A", "price", "$1"),
                Map.of("productId", "b", "cardIndex", 1, "dayText", "B", "price", "$2"),
                Map.of("productId", "c", "cardIndex", 4, "dayText", "C", "price", "$3")));
        View v = vipPage();
        View c1 = v.findViewById(R.id.card_ll_1);
        assertEquals("B", text(c1, R.id.day_num));
        // The card's tag holds the VipProduct that was bound to it.
        assertEquals("b", ((VipProduct) c1.getTag()).productId);
        assertNull(v.findViewById(R.id.card_ll_2).getTag());
        assertNull(v.findViewById(R.id.card_ll_3).getTag());
    }

    @Test
    public void exitDialogOnlyForNonVip() {
        View v = vipPage();
        Activity a = (Activity) v.getContext();
        // For a non-VIP user, both the system back and back_icon show the exit dialog. Cancel
        // keeps the page open and ok finishes it.
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());
        v.findViewById(R.id.back_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());

        // a VIP leaves at once, and sees until when the VIP lasts
        UserManager.getUser().vip = true;
        UserManager.getUser().vipExpireTime = 1893499200000L;
        JsonObject st = server.data("vip.json").getAsJsonObject("vipStatus");
        st.addProperty("vip", true);
        st.addProperty("expireTime", 1893499200000L);
        View w = vipPage();
        Activity b = (Activity) w.getContext();
        assertTrue(text(w, R.id.top_tip).contains("2030.01.01"));
        // The latest dialog is remembered so the check can show that the back press added none.
        d = ShadowDialog.getLatestDialog();
        b.onBackPressed();
        assertSame(d, ShadowDialog.getLatestDialog());
        assertTrue(b.isFinishing());
        // A VIP who leaves gets RESULT_OK set on the page.
        assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
    }

    @Test
    public void couponDialogOpensTheRechargePage() {
        // A bare AppCompatActivity hosts the dialog so that the started intent can be read from
        // its shadow. It is not added to opened.
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CouponInfo c = new CouponInfo();
        c.amount = 5;
        c.percent = 20;
        c.expireTime = 1893499200000L;
        CouponDialogs.showCouponDialog(a, c);
        Dialog d = ShadowDialog.getLatestDialog();
        // The percent field is shown with a % sign. The amount is not checked here.
        assertEquals("20%", text(d.getWindow().getDecorView(), R.id.tv_percent));
        assertTrue(text(d.getWindow().getDecorView(), R.id.tv_expires).contains("2030-01-01"));
        // Using the coupon dismisses the dialog and starts the container with SettingsFragment,
        // and records the source under jm_k_from in EXTRA_ARGS.
        d.findViewById(R.id.btn_user_coupon).performClick();
        assertFalse(d.isShowing());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SettingsFragment.class.getName(), next.getStringExtra(MEContainerJoyMeActivity.EXTRA_FRAGMENT));
        assertEquals("jm_f_coupon_dlg", next.getBundleExtra(MEContainerJoyMeActivity.EXTRA_ARGS).getString("jm_k_from"));
        // Opening that intent loads the price list. The test waits for three rows from the server
        // and then checks the coins text of the second row.
        LinearLayout prices = open(next).findViewById(R.id.wallet_price_list);
        waitUntil("prices", () -> prices.getChildCount() == 3);
        assertEquals("550 coins", text(prices.getChildAt(1), R.id.tv_coins));

        // A second dialog with the same coupon is closed by its close icon and starts nothing.
        // getNextStartedActivity already consumed the earlier intent, so null here means no new
        // intent.
        CouponDialogs.showCouponDialog(a, c);
        d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
