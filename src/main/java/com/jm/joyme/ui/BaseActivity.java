/*
 * Provides a base activity that makes the status bar transparent as soon as it is created, plus
 * static helpers other screens can call without extending it. enqueueWithCallback sends a Retrofit
 * call and unwraps the ApiResponse envelope into a ResponseCallback. setLightStatusBar switches
 * dark status-bar icons on or off, and the showToast overloads show short toasts through
 * MeetJoyMeApp's context. makeStatusBarTransparent replaces every system UI visibility flag, so a
 * later setLightStatusBar call is needed if light icons are wanted.
 */
package com.jm.joyme.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.network.ApiException;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.model.ApiResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    /**
     * Sends the call asynchronously, and each outcome reaches at most one callback method. A
     * transport failure passes the Throwable to onError unchanged. A non-2xx status gives an
     * IOException, as does a 2xx response with no body. A body whose isSuccess() is false gives an
     * ApiException with the server's error code and message. Only a successful envelope hands its
     * data field to onSuccess. With a null callback the request is still sent and the result is
     * dropped.
     */
    public static <T> void enqueueWithCallback(final Call<ApiResponse<T>> call, final ResponseCallback<T> callback) {
        call.enqueue(new Callback<ApiResponse<T>>() {
            @Override
            public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }

            @Override
            public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
                if (callback == null) {
                    return;
                }
                // Retrofit leaves body() null for unsuccessful responses, so the status is checked
                // first to report the more specific cause.
                if (!response.isSuccessful()) {
                    callback.onError(new IOException("response is not successful"));
                    return;
                }
                ApiResponse<T> baseResponse = response.body();
                if (baseResponse == null) {
                    callback.onError(new IOException("response body is null"));
                } else {
                    if (baseResponse.isSuccess()) {
                        callback.onSuccess(baseResponse.data);
                    } else {
                        callback.onError(
                                new ApiException(
                                        baseResponse.getErrorCode(),
                                        baseResponse.getErrorMessage()));
                    }
                }
            }
        });

    }

    /**
     * The light-status-bar flag exists from API 23 (M), so older versions return false. True means
     * the flag is now set (light) or cleared; other visibility flags are kept.
     */
    public static boolean setLightStatusBar(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            if (decor != null) {
                int uiFlags = decor.getSystemUiVisibility();
                // OR-ing sets only the light-status-bar bit and AND-NOT clears only that bit, so
                // the other visibility flags already on the decor view stay as they were.
                uiFlags = light
                        ? uiFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        : uiFlags & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                // Writes back only when the bit actually changed, which avoids a redundant
                // visibility update; the method still returns true when nothing changed.
                if (decor.getSystemUiVisibility() != uiFlags) {
                    decor.setSystemUiVisibility(uiFlags);
                }
                return true;
            }
            // A missing decor view is treated like an unsupported version, and the caller gets
            // false.
            return false;
        } else {
            return false;
        }
    }

    /**
     * Only takes effect on API 21 and later. Clearing FLAG_TRANSLUCENT_STATUS and adding
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS are both needed for setStatusBarColor to apply.
     * LAYOUT_STABLE with LAYOUT_FULLSCREEN lets content draw under the bar. The
     * setSystemUiVisibility call overwrites all flags, including a light-status-bar flag set
     * earlier.
     */
    public static void makeStatusBarTransparent(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    protected void showToast(String message) {
        // Uses the application-wide context from MeetJoyMeApp rather than this activity, so the
        // toast is not tied to the activity's window.
        Toast.makeText(MeetJoyMeApp.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, before a subclass sets its content view, so every
        // subclass starts with a transparent, edge-to-edge status bar.
        makeStatusBarTransparent(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
