/*
 * Signs the user in through the backend with a per-install device id. The returned user is stored
 * in UserManager and the IM client is connected with the user's token. Other screens can open the
 * activity with start or call signIn or onVipPurchased directly. The screen's single button runs
 * signIn, disables itself while waiting, and finishes with RESULT_OK on success.
 */
package com.jm.joyme.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.jm.joyme.im.event.ConversationEvents;
import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.ui.BaseActivity;
import com.joyme.chat.R;

import io.rong.imlib.RongIMClient;

import java.util.UUID;

/**
 * STAND-IN for the sign-in service: one button signs in through the backend (by this device's
 * id), keeps the user in UserManager and connects the IM client with the user's token. Logged
 * out is the state until then.
 */
public class LoginJoyMeActivity extends BaseActivity {

    private TextView statusText;

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginJoyMeActivity.class);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * After a VIP purchase the signed-in user is fetched again, so the VIP flags follow the
     * server. Does nothing while logged out.
     */
    public static void onVipPurchased(Activity activity) {
        if (!UserManager.isLoggedIn()) {
            return;
        }
        enqueueWithCallback(ApiClient.create(ApiService.class).getLoginUser(UserManager.getUserId()),
                new ResponseCallback<UserManager.User>() {
                    @Override
                    public void onSuccess(UserManager.User user) {
                        // A null body leaves the stored user unchanged.
                        if (user != null) {
                            UserManager.setUser(user);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                    }
                });
    }

    /**
     * Signs in: the server's user goes into UserManager, then the IM client connects and the
     * conversation list reloads (event 1). The callback gets the user once the IM connect ended
     * (a failed connect still leaves the user signed in), or the sign-in error.
     */
    public static void signIn(ResponseCallback<UserManager.User> callback) {
        enqueueWithCallback(ApiClient.create(ApiService.class).login(deviceId()),
                new ResponseCallback<UserManager.User>() {
                    @Override
                    public void onSuccess(UserManager.User user) {
                        // A body with no userId is routed through this callback's own onError, so
                        // the caller receives an IllegalStateException instead of a half-empty
                        // user.
                        if (user == null || user.userId == null) {
                            onError(new IllegalStateException("no user"));
                            return;
                        }
                        // The user is stored before the IM connect, so they count as signed in
                        // even if the connect fails.
                        UserManager.setUser(user);
                        RongIMClient.connect(user.imToken, new RongIMClient.ConnectCallback() {
                            @Override
                            public void onSuccess(String userId) {
                                done();
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                done();
                            }

                            // Runs on both connect outcomes. The conversation event is posted
                            // before the caller hears of success.
                            private void done() {
                                ConversationEvents.post(1);
                                if (callback != null) {
                                    callback.onSuccess(user);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (callback != null) {
                            callback.onError(t);
                        }
                    }
                });
    }

    /** This install's id, made once and kept. */
    private static String deviceId() {
        // The same id is returned across launches. A new one is generated only when the stored
        // value is missing, for example on first launch or after the preferences are cleared.
        String id = PrefsStore.getString("jm_k_device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            PrefsStore.putString("jm_k_device_id", id);
        }
        return id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        statusText = findViewById(R.id.login_status);
        findViewById(R.id.login_btn).setOnClickListener(v -> {
            // Disabled so repeated taps cannot start parallel sign-ins. It is enabled again only
            // on error.
            v.setEnabled(false);
            statusText.setText(R.string.login_signing_in);
            signIn(new ResponseCallback<UserManager.User>() {
                @Override
                public void onSuccess(UserManager.User user) {
                    // A response that arrives after the screen began finishing is ignored.
                    if (isFinishing()) {
                        return;
                    }
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onError(Throwable t) {
                    if (isFinishing()) {
                        return;
                    }
                    // Re-enables the button and clears the status so the user can try again.
                    v.setEnabled(true);
                    statusText.setText("");
                    Toast.makeText(LoginJoyMeActivity.this, R.string.login_failed, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
}
