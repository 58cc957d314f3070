package com.jm.joyme.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jm.joyme.im.message.LikeMeFragment;
import com.jm.joyme.network.LikeMeManager;
import com.jm.joyme.ui.guide.MEContainerJoyMeActivity;
import com.jm.joyme.ui.videochat.VideoChatJoyMeActivity;
import com.jm.joyme.utils.CountryNames;
import com.joyme.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LikeMeTest extends ImTestSupport {

    private LikeMeFragment fragment;
    private FragmentActivity activity;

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
        assertEquals(4, list().getAdapter().getItemCount());
        View row = row(list(), 0);
        assertEquals("Sofia, 23", ((TextView) row.findViewById(R.id.like_name)).getText().toString());
        assertEquals(CountryNames.getName("BR"), ((TextView) row.findViewById(R.id.like_address)).getText().toString());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void nonVipTapOpensTheVipPage() {
        openWithLikers();
        row(list(), 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MEContainerJoyMeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void vipTapStartsAVideoCall() {
        server.data("im.json").getAsJsonObject("user").addProperty("vip", true);
        signIn();
        openWithLikers();
        row(list(), 1).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoChatJoyMeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emptyViewWhenNone() {
        fragment = new LikeMeFragment();
        activity = host(fragment);
        fragment.refreshLikes();
        assertEquals(0, list().getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.empty_view).getVisibility());
    }
}
