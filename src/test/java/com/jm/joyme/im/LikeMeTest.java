/*
 * Robolectric tests of the likers list, run against the stub server's im.json data. Each test
 * loads the likers through LikeMeManager, hosts a LikeMeFragment, and then checks the rows, what a
 * tap starts, or the empty view. Tests that need a VIP user or a changed liker edit the server
 * data first, then call signIn() and openWithLikers(), so the requests made afterwards see the
 * edit. Taps are checked through the Robolectric shadow of the hosting activity, which records the
 * next started activity instead of launching it.
 */
package com.jm.joyme.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.jm.joyme.im.message.LikeMeFragment;
import com.jm.joyme.im.message.MessageTabsFragment;
import com.jm.joyme.network.LikeMeManager;
import com.jm.joyme.ui.guide.MEContainerJoyMeActivity;
import com.jm.joyme.ui.videochat.VideoChatJoyMeActivity;
import com.jm.joyme.utils.CountryNames;
import com.joyme.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LikeMeTest extends ImTestSupport {

    private LikeMeFragment fragment;
    private FragmentActivity activity;

    /**
     * The order matters: the likers must already be loaded before the fragment is built. waitFor
     * blocks until getLikeUsers() is non-null, and refreshLikes() runs only after host() has
     * attached the fragment.
     */
    private void openWithLikers() {
        LikeMeManager.getInstance().loadLikeUsers();
        waitFor(() -> LikeMeManager.getInstance().getLikeUsers() != null);
        fragment = new LikeMeFragment();
        activity = host(fragment);
        fragment.refreshLikes();
    }

    private RecyclerView list() {
        return fragment.getView().findViewById(R.id.wholike_list_rc);
    }

    @Test
    public void listsTheLikers() {
        openWithLikers();
        // The expected count, name, age and country all come from the likers array in im.json,
        // which /like/me/list returns as a copy.
        assertEquals(4, list().getAdapter().getItemCount());
        View row = row(list(), 0);
        assertEquals("Sofia, 23", ((TextView) row.findViewById(R.id.like_name)).getText().toString());
        TextView address = row.findViewById(R.id.like_address);
        assertEquals(CountryNames.getName("BR"), address.getText().toString());
        // Index 0 is the left compound drawable. Its bounds must be non-empty, so a drawable set
        // without bounds fails this check, and a missing drawable throws NullPointerException.
        assertFalse(address.getCompoundDrawables()[0].getBounds().isEmpty());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void nonVipTapOpensTheVipPage() {
        openWithLikers();
        // The default data user is not VIP, so tapping a row leads to the VIP page instead of a
        // call.
        row(list(), 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MEContainerJoyMeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void vipTapStartsAVideoCall() {
        // The data edit comes before signIn(), so the user fetched afterwards has vip set to true.
        server.data("im.json").getAsJsonObject("user").addProperty("vip", true);
        signIn();
        openWithLikers();
        row(list(), 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoChatJoyMeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("jm_like_me", callSourcePage(next));
    }

    @Test
    public void aRowReboundToALikerWithoutAvatarsDropsTheLastAvatar() {
        server.data("im.json").getAsJsonArray("likers").get(1).getAsJsonObject().addProperty("avatars", "");
        server.data("im.json").getAsJsonObject("user").addProperty("vip", true);
        signIn();
        openWithLikers();
        RecyclerView.Adapter adapter = list().getAdapter();
        // One holder is created and then bound twice, which imitates recycling. Binding it to row
        // 1 must replace the avatar that the row 0 bind left behind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list(), 0);
        com.facebook.drawee.view.SimpleDraweeView avatar = holder.itemView.findViewById(R.id.like_head);
        adapter.bindViewHolder(holder, 0);
        assertTrue(String.valueOf(avatar.getController()).contains("3001_a.jpg"));
        adapter.bindViewHolder(holder, 1);
        assertFalse(String.valueOf(avatar.getController()).contains("3001_a.jpg"));
    }

    @Test
    public void anEmptyListIsRequestedOnceAndShowsTheEmptyView() {
        AtomicInteger requests = new AtomicInteger();
        // route() replaces the default /like/me/list handler with one that counts calls and
        // returns an empty list.
        server.route("/like/me/list", req -> {
            requests.incrementAndGet();
            return new JsonArray();
        });
        MessageTabsFragment tabs = new MessageTabsFragment();
        host(AppCompatActivity.class, tabs);
        tabs.getView().findViewById(R.id.common_toolbar_title_wholike).performClick();
        waitFor(() -> LikeMeManager.getInstance().getLikeUsers() != null);
        // The wait ends early if a second request arrives, and otherwise after 500 ms. Asserting
        // exactly 1 afterwards shows the empty list was not fetched again within that window.
        long until = System.currentTimeMillis() + 500;
        waitFor(() -> requests.get() > 1 || System.currentTimeMillis() > until);
        assertEquals(1, requests.get());
        // Clicking the tab title created the LikeMeFragment as a child of the tabs fragment. If it
        // is absent, get() throws NoSuchElementException.
        fragment = (LikeMeFragment) tabs.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LikeMeFragment).findFirst().get();
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.empty_view).getVisibility());
    }
}
