/*
 * Provides a base fragment with two shared behaviours. It unwraps Retrofit ApiResponse envelopes
 * the same way as BaseActivity.enqueueWithCallback, and it announces when a screen becomes
 * visible. The announcement posts the fragment's own runtime Class on the default EventBus, both
 * when it resumes while not hidden and when it changes from hidden to shown. isUnsafe lets callers
 * check whether the fragment can still use its activity.
 */
package com.jm.joyme.ui;

import androidx.fragment.app.Fragment;

import com.jm.joyme.network.ApiException;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.model.ApiResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;

public class BaseFragment extends Fragment {
    /**
     * Uses the same error order as BaseActivity.enqueueWithCallback. The fragment's state is not
     * checked before the callback runs, so a callback that touches views can test isUnsafe first.
     */
    public <T> void enqueueWithCallback(final Call<ApiResponse<T>> call, final ResponseCallback<T> callback) {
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

    /*
     * \brief:这个方法判断当前fragment是否已经不是处于有效状态
     * fragment可能有这几个状态：新建后未attach到activity；
     * 后台把他移除了activity；杀掉了activity；这都应该被判定为不安全。
     * */
    public boolean isUnsafe() {
        // Returns true when there is no host activity, the activity is finishing, the fragment is
        // not added, or it is being removed.
        return getActivity() == null
                || getActivity().isFinishing()
                || !isAdded() || isRemoving();
    }

    /**
     * The event object is the concrete subclass, so for example a SettingsFragment posts
     * SettingsFragment.class and subscribers can tell screens apart by type.
     */
    protected void notifyScreenShown() {
        // 通知外部页面被显示
        EventBus.getDefault().post(getClass());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Posts only on the hidden-to-shown change; hiding the fragment posts nothing.
        if (!hidden) {
            notifyScreenShown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while hidden by a show/hide transaction stays silent until
        // onHiddenChanged reports it as shown.
        if (!isHidden()) {
            notifyScreenShown();
        }
    }
}
