package com.jm.joyme.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jm.joyme.mypage.stats.StatsTestSupport;
import com.jm.joyme.network.LikeMeManager;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.stub.StubServer;
import com.jm.joyme.ui.login.LoginJoyMeActivity;
import com.jm.joyme.ui.videochat.VideoChatJoyMeActivity;

import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared set-up of the IM area's tests: the stand-in server, a clean IM client and user. */
public abstract class ImTestSupport {
    protected StubServer server;
    /** Integer events posted on the EventBus during the test. */
    protected final List<Integer> events = new ArrayList<>();

    public class EventRecorder {
        @Subscribe
        public void onEvent(Integer code) {
            events.add(code);
        }
    }

    private final EventRecorder recorder = new EventRecorder();
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
        RongIMClient.getInstance().reset();
        UserManager.logout();
        LikeMeManager.getInstance().clear();
        ChatMessages.registerReceiver();
        EventBus.getDefault().register(recorder);
    }

    @After
    public void stopServer() {
        // destroyed pages leave the EventBus
        for (ActivityController<?> c : controllers) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
        }
        controllers.clear();
        EventBus.getDefault().unregister(recorder);
        RongIMClient.getInstance().reset();
        UserManager.logout();
        LikeMeManager.getInstance().clear();
        server.stop();
    }

    /** Runs the main looper until cond holds (at most 10 s). */
    public static void waitFor(BooleanSupplier cond) {
        StatsTestSupport.waitUntil("condition", cond);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in through the stand-in sign-in and waits for the IM connect. */
    protected void signIn() {
        final boolean[] done = {false};
        LoginJoyMeActivity.signIn(new ResponseCallback<UserManager.User>() {
            @Override
            public void onSuccess(UserManager.User data) {
                done[0] = true;
            }

            @Override
            public void onError(Throwable t) {
                throw new AssertionError(t);
            }
        });
        waitFor(() -> done[0]);
    }

    /** Starts the asked-for call page; answers the source page its start-call request sent the server. */
    protected String callSourcePage(Intent callPage) {
        String[] from = {null};
        server.route("/call/start", req -> {
            from[0] = req.param("fromPage");
            throw new StubServer.Failure(2001, "peer offline");
        });
        launch(VideoChatJoyMeActivity.class, callPage);
        waitFor(() -> from[0] != null);
        return from[0];
    }

    /** Builds and shows an activity that is destroyed after the test. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    protected static <T extends FragmentActivity> T host(Class<T> type, Fragment fragment) {
        T activity = launch(type, null);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    protected static FragmentActivity host(Fragment fragment) {
        FragmentActivity activity = launch(FragmentActivity.class, null);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        idle();
        return activity;
    }

    /** Destroys the fragment's view and makes a new one, as a return from the back stack does. */
    public static void recreateView(FragmentActivity activity, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
    }

    /** Lays the list out so that its rows exist. */
    protected static void layout(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
    }

    protected static View row(RecyclerView rv, int position) {
        layout(rv);
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
