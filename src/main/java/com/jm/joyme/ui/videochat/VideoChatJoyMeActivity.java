/*
 * Runs the one-to-one video call screen for both the calling and the called side. Static entry
 * points build the launch intent. An incoming call is sent through a PendingIntent, an outgoing
 * call through startActivity, and requestAndStartCall first fetches the peer's profile. onCreate
 * reads the intent into a shared VideoChatViewModel, picks a CallerController or CalleeController
 * and starts it. Server replies, "VIDEO_CHAT" IM messages routed through CallMessageListener,
 * button clicks and delayed tasks on the weak handler all feed that controller, or
 * onCallConnected, which hides the ringing layer and starts the chat fragment. onDestroy stops
 * ringing, timers, wake lock and video, then reports the call outcome through the view model.
 */
package com.jm.joyme.ui.videochat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.im.CallState;
import com.jm.joyme.im.MessageDispatcher;
import com.jm.joyme.im.event.EventBusUtils;
import com.jm.joyme.im.message.BaseCustomMessage;
import com.jm.joyme.im.message.CustomMessage;
import com.jm.joyme.invite.Invite;
import com.jm.joyme.invite.InviteManager;
import com.jm.joyme.network.ApiCallback;
import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.NetResult;
import com.jm.joyme.network.RequestListener;
import com.jm.joyme.network.api.CallApi;
import com.jm.joyme.network.model.AcceptResponse;
import com.jm.joyme.network.model.ApiResponse;
import com.jm.joyme.network.model.CallBackground;
import com.jm.joyme.network.model.CallResponse;
import com.jm.joyme.network.model.ChatTime;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.user.UserInfo;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.k.billing.BillingManager;
import com.jm.joyme.mypage.stats.UserPrivilege;
import com.jm.joyme.rush.RushCallInfo;
import com.jm.joyme.ui.ProfilePageLauncher;
import com.jm.joyme.ui.Requests;
import com.jm.joyme.ui.SettingsPageLauncher;
import com.jm.joyme.ui.dialog.CallResultDialog;
import com.jm.joyme.ui.guide.MEContainerJoyMeActivity;
import com.jm.joyme.ui.my.PriceList;
import com.jm.joyme.ui.my.WalletDialog;
import com.jm.joyme.ui.my.WalletFragment;
import com.jm.joyme.ui.videochat.controller.CallControllerContext;
import com.jm.joyme.ui.videochat.controller.CalleeController;
import com.jm.joyme.ui.videochat.controller.CallerController;
import com.jm.joyme.ui.widget.ResizeFrameLayout;
import com.jm.joyme.ui.widget.video.ScaleType;
import com.jm.joyme.ui.widget.video.VideoView;
import com.jm.joyme.utils.ActivityUtils;
import com.jm.joyme.utils.CountryNames;
import com.jm.joyme.utils.RingtonePlayer;
import com.jm.joyme.utils.weak.WeakHandler;
import com.jm.joyme.utils.weak.WeakRunnable;
import com.joyme.chat.R;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import retrofit2.Call;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatJoyMeActivity extends AppCompatActivity
        implements VideoChatFragment.Listener, View.OnClickListener, InteractFragment.Listener, CallPage {
  private ResizeFrameLayout resizeLayout;
  private ViewGroup callingLayer;
  private ImageView acceptButton;
  private ImageView rejectButton;
  private TextView nameText;
  private TextView acceptCountdownText;
  private TextView countryText;
  private TextView acceptLabel;
  private TextView rejectLabel;
  private SimpleDraweeView countryIcon;
  private SimpleDraweeView backgroundIcon;
  private Guideline centerGuideline;
  private SimpleDraweeView peerIcon;
  private CallWaveView waveView;
  private TextureView videoTexture;
  private View overlayView;
  /**
   * Package-private so the nested callback classes can read call state, role and chat id from it;
   * onCreate fills it from the launch intent before anything else reads it.
   */
  VideoChatViewModel viewModel;
  CallLogger callLogger;
  /**
   * Chosen once in onCreate from the caller or callee role; nearly every call outcome in this page
   * is forwarded to it rather than handled here.
   */
  private CallController callController;
  /**
   * Acquired without a timeout in setupWindow and held until onDestroy releases it.
   */
  private PowerManager.WakeLock wakeLock;
  private VideoView videoBgController;
  private PurchaseHelper dialog;
  private NoCoinDialog noCoinDialog;
  /**
   * Remaining call time reported by the server on accept or call start; onCallConnected uses it as
   * the countdown start unless time-limited chat time replaces it.
   */
  private long callTimeMillis;
  /**
   * All delayed tasks of this page run through this handler, and onDestroy clears every pending
   * callback and message at once.
   */
  private final Handler handler = new WeakHandler<>(this);
  /**
   * Posted by startTimeoutTimer. It is removed when the call connects, when the call request fails
   * and when the no-coin dialog opens, so no-answer handling cannot end a call in those states.
   */
  CallTimeoutHandler timeoutTask = new CallTimeoutHandler(this);
  /**
   * Posted 3.5 seconds after the wave animation starts, to switch the outgoing screen to the
   * reject-only tip layout.
   */
  private CallTipHandler tipTask = new CallTipHandler(this);
  private InteractFragment interactFragment;
  private Vibrator vibrator;
  private RingtonePlayer ringer;
  private Call<ApiResponse<CallBackground>> pendingCall;
  /**
   * Reset on every call reply and set when the reply status is "offline"; the timeout task reads
   * it to pick the logged end reason.
   */
  private boolean peerOffline;
  /**
   * End reason written to the log in onStop. It stays "jm_other" unless a self cancel, a timeout
   * or a peer reject overwrites it.
   */
  private String callReason = "jm_other";
  /**
   * Registered under "VIDEO_CHAT" in onCreate and removed under the same key in onDestroy.
   */
  private CallMessageListener messageListener = new CallMessageListener(this);

  @SuppressLint("WrongConstant")
  public static void launchIncomingCall(
      Context context,
      String chatId,
      CallParams params,
      boolean isForeground,
      VideoChatCallback callType,
      String from,
      long timeout,
      boolean autoAccept) {
    // During quiet time the call is dropped and logged as missed only when the app is in the
    // background; a foreground app still opens the page.
    if (!UserManager.isOutsideQuietTime()) {
      if (!ActivityUtils.isAppForeground()) {
        CallLogger.logMissedCall(chatId, params.userId, "jm_quiettime");
        return;
      }
    }
    // closes any video chat page that is already open
    EventBusUtils.post(6);
    Intent intent = new Intent(context, VideoChatJoyMeActivity.class);
    intent.putExtra("k_initator", false);
    intent.putExtra("key_from", from);
    intent.putExtra("key_chatid", chatId);
    intent.putExtra("key_peeruser", params);
    intent.putExtra("isforground", isForeground);
    intent.putExtra("k_vct_type", callType);
    // A non-positive timeout leaves the extra out entirely; requestAndStartCall passes -1, so its
    // launches carry no timeout extra.
    if (timeout > 0L) {
      intent.putExtra("k_time_out", timeout);
    }
    intent.putExtra("k_accept", autoAccept);
    intent.setPackage(context.getPackageName());
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Starting an activity from a non-activity context, such as the application context used by
    // StartCallCallback, requires a new task.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
      intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
    // Request code 0 with FLAG_UPDATE_CURRENT means a later launch overwrites the extras of an
    // earlier pending intent that matches this one, so the newest call's data wins.
    PendingIntent pendingIntent =
        PendingIntent.getActivity(
            context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    try {
      pendingIntent.send();
    } catch (PendingIntent.CanceledException exception) {
      Log.e("", exception.toString());
      exception.printStackTrace();
      // If the pending intent was cancelled, the same intent is started directly, so the page
      // still opens.
      context.startActivity(intent);
    }
  }

  public static void launchOutgoingCall(
      Context context,
      String exchangeId,
      String from,
      CallParams params,
      boolean isForeground,
      String preCallFrom) {
    // An invite popup still on screen is reported as "calling_reject" and dismissed before the
    // outgoing call opens, so the two never overlap.
    if (InviteManager.getInstance().isShowing()) {
      Invite invite = InviteManager.getInstance().getCurrent();
      if (invite != null) {
        Invite.report(
            invite.getChatId(), invite.getPeerId(), "calling_reject");
      }
      InviteManager.getInstance().dismiss();
    }
    Intent intent = new Intent(context, VideoChatJoyMeActivity.class);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra("k_initator", true);
    intent.putExtra("key_peeruser", params);
    intent.putExtra("exchangeid", exchangeId);
    intent.putExtra("isforground", isForeground);
    intent.putExtra("key_from", from);
    intent.putExtra("pre_from", preCallFrom);
    // CLEAR_TOP removes activities stacked above an existing call page instead of starting a
    // second one on top.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  /**
   * Only the callee gets the middle guideline and the accept button; the countdown text is hidden
   * until used. The peer's avatar, name and country flag are filled in for both roles.
   */
  private void updateCallingUi() {
    if (!isCaller()) {
      centerGuideline.setGuidelinePercent(0.5f);
      acceptButton.setVisibility(View.VISIBLE);
      acceptLabel.setVisibility(View.VISIBLE);
      acceptCountdownText.setVisibility(View.GONE);
      // A fake video call additionally shows the free-call tip to the callee.
      if (viewModel.callType == VideoChatCallback.CALL_FAKE_VIDEO) {
        findViewById(R.id.tv_freecall_tip).setVisibility(View.VISIBLE);
      }
    }
    peerIcon.getHierarchy().setPlaceholderImage(R.drawable.meet_default_header_icon_female);
    peerIcon.setImageURI(viewModel.getPeerUser().avatar);
    nameText.setText(viewModel.getPeerUser().nickname);
    countryText.setText(viewModel.getPeerUser().country);
    countryIcon.setImageResource(CountryNames.getFlagResId(viewModel.getPeerUser().country));
  }

  private void initViews() {
    resizeLayout = findViewById(R.id.rsflayout_container);
    // Keyboard show and hide events are forwarded to both fragments through setInteractVisible.
    resizeLayout.setOnSoftInputListener(
        new ResizeFrameLayout.OnSoftInputListener() {
          @Override
          public void onSoftInputHidden() {
            setInteractVisible(false);
          }

          @Override
          public void onSoftInputShown() {
            setInteractVisible(true);
          }
        });
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    // The fragment is looked up by its "interact" tag first, so a recreated activity reuses the
    // restored fragment instead of adding a second one.
    interactFragment = (InteractFragment) supportFragmentManager.findFragmentByTag("interact");
    if (interactFragment == null) {
      interactFragment = new InteractFragment();
      FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
      fragmentTransaction.add(R.id.rsflayout_container, interactFragment, "interact");
      fragmentTransaction.commit();
    }
    callingLayer = findViewById(R.id.layer_calling);
    acceptButton = findViewById(R.id.imv_call_accept);
    acceptButton.setOnClickListener(this);
    acceptLabel = findViewById(R.id.tv_call_accept);
    rejectButton = findViewById(R.id.imv_call_reject);
    rejectButton.setOnClickListener(this);
    rejectLabel = findViewById(R.id.tv_call_reject);
    centerGuideline = findViewById(R.id.line_center_horizontal);
    nameText = findViewById(R.id.tv_name);
    peerIcon = findViewById(R.id.sdv_peer_icon);
    countryText = findViewById(R.id.tv_country);
    countryIcon = findViewById(R.id.sdview_country);
    waveView = findViewById(R.id.wave_view);
    acceptCountdownText = findViewById(R.id.tv_accept_countdown);
    videoTexture = findViewById(R.id.video_bg_calling);
    // The texture view stays hidden until updateBackground decides between a video and an image
    // background.
    videoBgController = new VideoView(this, videoTexture);
    videoBgController.setScaleType(ScaleType.CENTER_CROP);
    backgroundIcon = findViewById(R.id.sdv_bg_calling);
    overlayView = findViewById(R.id.video_overlay);
    TextView freeTip = findViewById(R.id.tv_exchcall_tip);
    updateCallingUi();
  }

  /**
   * Makes the call page usable over the lock screen and keeps the device awake. setShowWhenLocked
   * replaces the window flag from API 28 on. FLAG_SECURE keeps call content out of screenshots and
   * non-secure displays. The wake lock's ACQUIRE_CAUSES_WAKEUP turns the screen on when a call
   * arrives while it is off.
   */
  private void setupWindow() {
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      setShowWhenLocked(true);
    } else {
      window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    wakeLock =
        powerManager.newWakeLock(
            PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK,
            getPackageName() + ":wakelock");
    wakeLock.acquire();
  }

  private boolean isCaller() {
    return viewModel.isCaller();
  }

  /**
   * True only when the top activity is the guide container and its current fragment is the wallet;
   * onDestroy uses this to avoid opening a profile page over an open wallet.
   */
  private boolean isOnWalletPage() {
    Activity current = ActivityUtils.getTopActivity();
    if (current instanceof MEContainerJoyMeActivity) {
      MEContainerJoyMeActivity containerActivity = (MEContainerJoyMeActivity) current;
      return containerActivity.getCurrentFragment() instanceof WalletFragment;
    }
    return false;
  }

  /**
   * Reached from a successful accept reply, a local fake-video accept, or a "3011" message. It
   * removes the tip and timeout tasks first so neither fires on a call that has already connected.
   */
  private void onCallConnected() {
    handler.removeCallbacks(tipTask);
    handler.removeCallbacks(timeoutTask);
    stopRinging();
    callingLayer.setVisibility(View.GONE);
    waveView.stopWave();
    // The in-call timer is driven here only for non-host users. Fake video hands control back to
    // the controller after 20 * 1000 ms. Otherwise the countdown starts from callTimeMillis, or
    // from the chat time's remainder when the call is time-limited and chat time is known. For
    // example, a callTimeMillis of 600 with a time-limited chat time reporting 300 remaining
    // starts the countdown at 300.
    if (!UserManager.isHost()) {
      if (interactFragment != null) {
        if (viewModel.callType == VideoChatCallback.CALL_FAKE_VIDEO) {
          interactFragment.startFakeVideo();
          handler.postDelayed(callController::onFakeVideoTimeout, 20 * 1000L);
        } else {
          long countDownTime = callTimeMillis;
          if (viewModel.isTimeLimited()) {
            ChatTime chatTime = viewModel.getChatTime();
            if (chatTime != null) {
              countDownTime = chatTime.getRemainTime();
            }
          }
          interactFragment.setRemainTime(countDownTime);
          interactFragment.setChatStarted(true);
          interactFragment.startCountdown();
        }
      }
    }
    // The chat is started and CallState marked in-chat only when the video fragment is actually in
    // the layout.
    VideoChatFragment videoChatFragment = (VideoChatFragment) getSupportFragmentManager().findFragmentById(R.id.fgmt_videochat);
    if (videoChatFragment != null) {
      videoChatFragment.startChat(viewModel.getChatId());
      CallState.setInChat(true);
    }
    VideoChatDialogController.open(viewModel.getChatId(), viewModel.getPeerUser());
    callLogger.logConnected();
  }

  /**
   * Both finish helpers end the page on any emitted value, including false.
   */
  private void finishOnCancel(Boolean cancelled) {
    finish();
  }

  private void finishOnTimeout(Boolean timedOut) {
    finish();
  }

  /**
   * A successful result is stored in the view model before the controller sees it, so controller
   * code reading chat time gets the new value. Results that are neither success nor error are
   * ignored.
   */
  private void onBalanceResult(NetResult result) {
    if (NetResult.isSuccess(result)) {
      viewModel.setChatTime((ChatTime) result.getData());
      callController.onChatTimeUpdated((ChatTime) result.getData());
    } else if (NetResult.isError(result)) {
      callController.onChatTimeFailed();
    }
  }

  /**
   * Each fragment is notified only if it is currently attached.
   */
  private void setInteractVisible(boolean visible) {
    FragmentManager fragManager = getSupportFragmentManager();
    InteractFragment interactFrag = (InteractFragment) fragManager.findFragmentByTag("interact");
    if (interactFrag != null) {
      interactFrag.onSoftInputChanged(visible);
    }
    VideoChatFragment videoChatFrag = (VideoChatFragment) fragManager.findFragmentById(R.id.fgmt_videochat);
    if (videoChatFrag != null) {
      videoChatFrag.onSoftInputChanged(visible);
    }
  }

  /**
   * Tells the server the chat connected; only the caller does this, on receiving the peer's "3011"
   * accept message. The reply is handled by a plain ApiCallback.
   */
  private void requestCallRecord() {
    ApiClient.create(CallApi.class)
        .reportConnected(viewModel.getChatId())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new ApiCallback<>());
  }

  private void showWaveAnimation() {
    waveView.setVisibility(View.VISIBLE);
    waveView.startWave();
    handler.postDelayed(tipTask, 3500L);
  }

  /**
   * The accept button stays unclickable while the request is in flight and becomes clickable again
   * in both callbacks, so a double tap cannot send two accepts.
   */
  private void requestAccept() {
    acceptCountdownText.setVisibility(View.GONE);
    acceptButton.setClickable(false);
    ApiClient.create(CallApi.class)
        .acceptCall(viewModel.getChatId())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(
            new ApiCallback<AcceptResponse>() {
              @Override
              public void onResult(AcceptResponse acceptJmResponse) {
                acceptButton.setClickable(true);
                VideoChatJoyMeActivity activity = VideoChatJoyMeActivity.this;
                // A reply that arrives after finish() is not treated as success; it falls through
                // to onAcceptFailed.
                if (acceptJmResponse.isSuccess() && !activity.isFinishing()) {
                  // Only a positive remainTime replaces callTimeMillis; a missing or zero value
                  // keeps the previous one.
                  if (acceptJmResponse.data != null
                      && acceptJmResponse.data.remainTime > 0) {
                    activity.setCallTime(acceptJmResponse.data.remainTime);
                  }
                  activity.onCallConnected();
                  if (viewModel.isAutoAccept()) {
                    CallState.setWaiting(false);
                  }
                } else if (acceptJmResponse.isBalanceNotEnough() && !activity.isFinishing()) {
                  callController.onBalanceNotEnough();
                  VideoChatJoyMeActivity.this.openPaymentPage();
                } else {
                  callController.onAcceptFailed();
                }
              }

              @Override
              public void onFailure(Throwable e) {
                acceptButton.setClickable(true);
                Toast.makeText(MeetJoyMeApp.getContext(), R.string.call_accept_expt, Toast.LENGTH_SHORT).show();
                callController.onAcceptFailed();
              }
            });
  }

  /**
   * Called when the start-call reply says the peer is ready: marks it in the view model, flags
   * CallState as waiting and logs it.
   */
  private void onCallerReady() {
    viewModel.setPeerReady(true);
    CallState.setWaiting(true);
    callLogger.logPeerReady();
  }

  private void setCallTime(long millis) {
    this.callTimeMillis = millis;
  }

  /**
   * Fetches the peer's profile first because CallParams needs the nickname, avatar and country;
   * StartCallCallback then launches either an outgoing or an incoming page.
   */
  public static void requestAndStartCall(String userId, String fromPage, boolean showFailToast, boolean launchOutgoing, VideoChatCallback type) {
    ApiService apiService = ApiClient.create(ApiService.class);

    Requests.enqueue(apiService.getUserInfo(userId), new StartCallCallback(userId, fromPage, showFailToast, launchOutgoing, type));
  }

  /**
   * Carries the launch options across the asynchronous profile request.
   */
  public static class StartCallCallback implements RequestListener<UserInfo> {

    final String userId;

    final String fromPage;

    final boolean showFailToast;

    final boolean launchOutgoing;

    final VideoChatCallback callType;

    public StartCallCallback(String userId, String fromPage, boolean showFailToast,
        boolean launchOutgoing, VideoChatCallback callType) {
      this.userId = userId;
      this.fromPage = fromPage;
      this.showFailToast = showFailToast;
      this.launchOutgoing = launchOutgoing;
      this.callType = callType;
    }

    @Override
    public void onFailure(Throwable t) {
      if (showFailToast) {
        Toast.makeText(MeetJoyMeApp.getContext(), R.string.request_fail_str, Toast.LENGTH_SHORT)
            .show();
      }
    }

    @Override
    public void onSuccess(UserInfo userInfo) {
      // A null profile launches nothing and shows no toast.
      if (userInfo != null) {
        // Non-host users start free: the flag is passed as the last argument and also as 1 in the
        // fourth position, or 0 for hosts.
        boolean startFree = !UserManager.isHost();
        // userId must be numeric, since Long.parseLong throws NumberFormatException otherwise.
        CallParams
            params = new CallParams(Long.parseLong(userId), userInfo.getNickname(),
            userInfo.getAvatar(), startFree ? 1 : 0, userInfo.getCountry(), -1, startFree);
        if (launchOutgoing) {
          launchOutgoingCall(MeetJoyMeApp.getContext(), null, fromPage, params, ActivityUtils.isAppForeground(), "");
        } else {
          // The incoming launch passes no chat id, timeout -1 (so no timeout extra) and
          // auto-accept off.
          launchIncomingCall(MeetJoyMeApp.getContext(), null, params, false, callType, fromPage, -1, false);
        }
      }
    }
  }

  static void showCallLimitDialog(FragmentActivity hostActivity) {
    // the tip is shown on the page that is on top once this one is destroyed
    hostActivity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
      if (event == Lifecycle.Event.ON_DESTROY) {
        Activity activity = ActivityUtils.getTopActivity();
        // The dialog goes on whatever activity is on top at that moment, and only if that activity
        // is not finishing.
        if (activity != null && !activity.isFinishing()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setCancelable(false);
          builder.setMessage(R.string.call_limit_tip);
          builder.setPositiveButton(R.string.common_ok, (dialogInterface, which) -> dialogInterface.dismiss());
          AlertDialog alertDialog = builder.create();
          alertDialog.show();
          // The dialog is dismissed the first time that activity pauses, so it does not outlive
          // it; non-component activities keep it until OK is tapped.
          if (activity instanceof ComponentActivity) {
            LifecycleEventObserver pauseObserver = (owner, pauseEvent) -> {
              if (pauseEvent == Lifecycle.Event.ON_PAUSE) {
                alertDialog.dismiss();
              }
            };
            ((ComponentActivity) activity).getLifecycle().addObserver(pauseObserver);
          }
        }
      }
    });
  }

  /**
   * A null background is ignored. Video or image is chosen by the view model's hasVideoBackground,
   * not by the background object itself.
   */
  private void updateBackground(CallBackground background) {
    if (background == null) {
      return;
    }
    if (viewModel.hasVideoBackground()) {
      backgroundIcon.setVisibility(View.GONE);
      videoTexture.setVisibility(View.VISIBLE);
      overlayView.setVisibility(View.VISIBLE);
      videoBgController.setVideoUri(Uri.parse(background.videoUrl), true, true);
      videoBgController.start();
    } else {
      videoTexture.setVisibility(View.GONE);
      overlayView.setVisibility(View.VISIBLE);
      backgroundIcon.setVisibility(View.VISIBLE);
      String bgUrls = background.imageUrls;
      if (TextUtils.isEmpty(bgUrls)) {
        return;
      }
      // Only the first non-empty entry of the comma list is used. For example, ",x,y" splits into
      // "", "x", "y", and "x" is shown.
      String[] urls = bgUrls.split(",");
      for (String u : urls) {
        if (TextUtils.isEmpty(u)) {
          continue;
        }
        backgroundIcon.setImageURI(u);
        break;
      }
    }
  }

  /**
   * Reads "chatId" from the message's JSON body and compares it with the current chat; a body that
   * fails to parse counts as a different chat.
   */
  boolean isSameChat(BaseCustomMessage message) {
    try {
      JSONObject object = new JSONObject(message.mBody);
      String chatId = object.optString("chatId");
      if (TextUtils.equals(chatId, viewModel.getChatId())) {
        return true;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Time-limited calls hand an exhausted balance to the controller as a chat-time event. Otherwise
   * the call is marked disconnected and balance-insufficient, and the controller is told only
   * while the page is not finishing.
   */
  @Override
  public void onBalanceNotEnough() {
    viewModel.setEndReason("balance_no_enouth");
    if (viewModel.isTimeLimited()) {
      callController.onChatTimeExhausted();
    } else {
      if (!isFinishing()) {
        callController.onBalanceShort();
      }
      viewModel.setConnected(false);
      viewModel.setBalanceInsufficient(true);
    }
  }

  @Override
  public void onVideoSizeChanged(int oldVideoSize, int newVideoSize) {
    callController.onVideoSizeChanged();
  }

  @Override
  public void showWalletDialog(PriceList.Price price) {
    if (!isFinishing()) {
      // Hosts attach their own user id to the wallet dialog; other users attach the peer's id.
      String baby = UserManager.isHost() ? UserManager.getUserId()
          : String.valueOf(viewModel.getPeerId());
      WalletDialog.newInstance(viewModel.getFromPage(), baby, price)
          .show(getSupportFragmentManager(), "wallet_dialog");
    }
  }

  @Override
  public void observeChatTime() {
    // Bound to this activity's lifecycle, so each emitted result reaches onBalanceResult only
    // while the page is active.
    viewModel.getChatTimeResult().observe(this, response -> onBalanceResult(response));
  }

  @Override
  public void finish() {
    // Ringing and vibration are stopped before finishing so they do not continue while the page
    // closes.
    stopRinging();
    super.finish();
    setResult(RESULT_OK);
  }

  /**
   * The timeout timer starts before the request is sent, so the no-answer path also covers a
   * request that never returns. The reply goes to CallRequestCallback, which holds the page only
   * weakly.
   */
  @Override
  public void startCall(CallMode mode) {
    startTimeoutTimer();
    ApiClient.create(CallApi.class)
        .startCall(viewModel.getPeerId(), viewModel.getPreFrom(), viewModel.getFromPage(),
            mode.getValue())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new CallRequestCallback(this));
    hideCallingButtons();
    showWaveAnimation();
  }

  @Override
  public void onInteraction(int currentX, int currentY, int oldX, int oldY) {
    // elapsedRealtime is monotonic, so wall-clock changes do not distort the idle time derived
    // from it.
    viewModel.setLastInteractTime(SystemClock.elapsedRealtime());
    callController.onUserInteract();
  }

  @Override
  public void showNoCoinDialog(PriceList.Price price) {
    if (isDestroyed() || isFinishing()) {
      return;
    }
    // At most one no-coin dialog is shown at a time.
    if (noCoinDialog != null && noCoinDialog.isShowing()) {
      return;
    }
    noCoinDialog =
        new NoCoinDialog(this, price, viewModel.getFromPage(), String.valueOf(viewModel.getPeerId()));
    noCoinDialog.show();
    // The no-answer timeout is cancelled while the user decides about buying coins.
    handler.removeCallbacks(timeoutTask);
  }

  /**
   * VIP users, users whose billing status is unknown (null) and paid users get the current
   * settings page reopened. Everyone else gets the profile page with request code 1. The two
   * branches use different argument keys for the same source and peer id.
   */
  void openPaymentPage() {
    UserPrivilege privilege = BillingManager.getInstance().getLocalStatus();
    boolean paidOrUnknown = UserManager.isVip()
        || privilege == null || privilege.paid;
    if (paidOrUnknown) {
      Bundle args = new Bundle();
      args.putString("jm_k_from", "jm_video_chat");
      args.putString("atch_byid", String.valueOf(viewModel.getPeerId()));
      args.putString("p_f_p", viewModel.getFromPage());
      if (viewModel.callType != null) {
        args.putString("c_t", viewModel.callType.getValue());
      }
      SettingsPageLauncher.reopenCurrentPage(args);
    } else {
      Bundle params = new Bundle();
      params.putString("from_page", "jm_video_chat");
      params.putString("attach_babyid", String.valueOf(viewModel.getPeerId()));
      params.putString("p_f_p", viewModel.getFromPage());
      if (viewModel.callType != null) {
        params.putString("c_t", viewModel.callType.getValue());
      }
      ProfilePageLauncher.openProfile2(this, params, 1);
    }
  }

  @Override
  public void onChatEnd(String from, int currentX, int currentY) {
  }

  @Override
  public void hangUp() {
    // The end reason is recorded before the finishing check, so even a hang-up during finish
    // leaves "common" as the reason.
    viewModel.setEndReason("common");
    if (isFinishing()) {
      return;
    }
    callController.hangUp();
  }

  @Override
  public void hideCallingButtons() {
    // Guideline 1.0 moves the split to the edge, which together with the hidden views leaves only
    // the wave animation visible.
    centerGuideline.setGuidelinePercent(1.0f);
    acceptButton.setVisibility(View.GONE);
    acceptLabel.setVisibility(View.GONE);
    nameText.setVisibility(View.GONE);
    countryIcon.setVisibility(View.GONE);
    countryText.setVisibility(View.GONE);
    rejectButton.setVisibility(View.GONE);
    rejectLabel.setVisibility(View.GONE);
  }

  /**
   * super is not called, so the system back key does nothing; the call ends only through the
   * page's own controls.
   */
  @Override
  public void onBackPressed() {
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      // How accept is handled depends on the call type. A guide call starts a normal outgoing
      // call. Fake video connects locally without a server request. A seduce call goes to the
      // payment page. Every other type sends an accept request to the server.
      case R.id.imv_call_accept -> {
        stopRinging();
        VideoChatCallback callType = viewModel.callType;
        if (callType == VideoChatCallback.CALLING_GUIDE) {
          startCall(CallMode.NORMAL);
        } else if (callType == VideoChatCallback.CALL_FAKE_VIDEO) {
          viewModel.markAccepted();
          onCallConnected();
        } else if (callType == VideoChatCallback.BEINGCALL_SEDUCE) {
          callController.onSeduceAccept();
          openPaymentPage();
        } else {
          requestAccept();
          callLogger.logCalleeAction("jm_acptcall");
        }
      }
      case R.id.imv_call_reject -> {
        viewModel.setEndReason("common");
        stopRinging();
        // A caller cancelling closes the page at once and logs a self cancel. A callee's reject
        // goes through the view model, and finishing is left to what the view model emits.
        if (isCaller()) {
          callReason = "jm_vr_self_cancel";
          finish();
          callLogger.logCallerAction("jm_act_user_cancel_call");
        } else {
          callLogger.logCalleeAction("jm_rjtcall");
          viewModel.rejectCall();
        }
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window flags and the wake lock are set before the content view is inflated.
    setupWindow();
    viewModel = new ViewModelProvider(this).get(VideoChatViewModel.class);
    // The view model must be filled from the intent first, because the logger, the role check and
    // the controller choice all read it.
    viewModel.init(getIntent());
    // Observers are attached before the views exist. LiveData delivers only once this activity is
    // started, which is after initViews, so updateBackground never sees unbound views.
    observeViewModel();
    callLogger = new CallLogger(viewModel);
    if (!isCaller()) {
      callLogger.logIncoming();
    }
    CallControllerContext controllerContext = new CallControllerContext(this);
    callController = isCaller() ? new CallerController(controllerContext, this, viewModel)
        : new CalleeController(controllerContext, this, viewModel);
    ringer = new RingtonePlayer(this);
    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    EventBusUtils.register(this);
    MessageDispatcher.getInstance().addListener("VIDEO_CHAT", messageListener);
    setContentView(R.layout.activity_video_chat);
    initViews();
    // The controller starts last, after views, listeners and the ringer are ready for it to use.
    callController.start();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBusUtils.unregister(this);
    MessageDispatcher.getInstance().removeListener("VIDEO_CHAT", messageListener);
    stopRinging();
    if (handler != null) {
      // Passing null removes every pending tip, timeout and fake-video callback, so none runs
      // against a destroyed page.
      handler.removeCallbacksAndMessages(null);
    }
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
    CallState.setInChat(false);
    CallState.setWaiting(false);
    if (wakeLock != null) {
      wakeLock.release();
    }
    if (waveView != null) {
      waveView.stopWave();
      waveView = null;
    }
    if (pendingCall != null) {
      pendingCall.cancel();
      pendingCall = null;
    }
    if (videoBgController != null) {
      videoBgController.release();
      videoBgController = null;
    }
    // A fake video call that ran for any time opens the profile page, unless the wallet is on top.
    // One that never ran is reported as a hang-up when the end reason is "common", and as missed
    // otherwise.
    if (viewModel.callType == VideoChatCallback.CALL_FAKE_VIDEO) {
      long chatDuration = viewModel.getChatDuration();
      if (chatDuration > 0L) {
        viewModel.onFakeVideoEnded();
        if (!isOnWalletPage()) {
          Bundle bundle = new Bundle();
          bundle.putString("from_page", "jm_fake_video_chat");
          bundle.putString("attach_babyid", String.valueOf(viewModel.getPeerId()));
          bundle.putString("p_f_p", viewModel.getFromPage());
          if (viewModel.callType != null) {
            bundle.putString("c_t", viewModel.callType.getValue());
          }
          ProfilePageLauncher.openProfile(this, bundle, 1);
        }
      } else if ("common".equals(viewModel.getEndReason())) {
        viewModel.reportFakeCallHangUp();
      } else {
        viewModel.reportFakeCallMissed();
      }
    } else if (viewModel.callType == VideoChatCallback.BEINGCALL) {
      viewModel.onIncomingCallEnded();
    }
    // The follow-up dialog state is derived from whether the call connected and lasted, whether
    // recharge is still needed, and whether a rating should be shown.
    VideoChatDialogController.update(viewModel.wasConnected()
            && viewModel.getChatDuration() > 0L,
        viewModel.needsRecharge() && !viewModel.hasRecharged(), viewModel.shouldShowRating());
    // The record is saved before reset so it still sees this call's state.
    viewModel.saveRecord();
    viewModel.reset();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(Integer event) {
    // Event 6 is what launchIncomingCall posts, so a page already open finishes before the new
    // incoming call replaces it; event 7 also closes the page.
    if (event == 6 || event == 7) {
      finish();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Runs on every stop, so the end reason logged is whatever callReason holds at that moment.
    callLogger.logEndReason(callReason);
    callLogger.flush();
  }

  @Override
  public void showCallResultDialog(int type, Function0<Unit> yes, Function0<Unit> no, Function0<Unit> left) {
    // Not cancelable, so the user must pick one of the given callbacks to close it.
    DialogFragment dialogFragment = new CallResultDialog(type, yes, no, left);
    dialogFragment.setCancelable(false);
    dialogFragment.show(getSupportFragmentManager(), null);
  }

  /**
   * The ringtone plays for both roles. Vibration is only for the callee, and never for calls from
   * "jm_call_op". The pattern alternates off and on times: 0 ms off, 250 ms on, 1000 ms off, 500
   * ms on, and repeat index 0 loops it every 1750 ms until cancel.
   */
  @Override
  public final void startRinging() {
    if (ringer != null) {
      ringer.play();
    }
    if ("jm_call_op".equals(viewModel.getFromPage())) {
      return;
    }
    if (vibrator != null && !isCaller()) {
      vibrator.vibrate(new long[]{0L, 250L, 1000L, 500L}, 0);
    }
  }

  @Override
  public void startTimeoutTimer() {
    // The delay comes from the view model; timeoutTask then runs the no-answer path.
    handler.postDelayed(timeoutTask, viewModel.getCallTimeout());
  }

  @Override
  public void acceptIncomingCall() {
    requestAccept();
    // The ringing layer is hidden at once instead of waiting for the accept reply.
    callingLayer.setVisibility(View.GONE);
  }

  /**
   * Switches the outgoing screen to a reject-only layout with the peer's name in the tip; a
   * missing CallParams gives an empty name.
   */
  public void showCallTip() {
    centerGuideline.setGuidelinePercent(1.0f);
    acceptButton.setVisibility(View.GONE);
    acceptLabel.setVisibility(View.GONE);
    nameText.setVisibility(View.VISIBLE);
    countryIcon.setVisibility(View.VISIBLE);
    countryText.setVisibility(View.VISIBLE);
    rejectButton.setVisibility(View.VISIBLE);
    rejectLabel.setVisibility(View.VISIBLE);
    TextView callTipText = findViewById(R.id.tv_call_tip);
    callTipText.setVisibility(View.VISIBLE);
    CallParams params = viewModel.getPeerUser();
    String peerName = params != null
        ? params.nickname : "";
    callTipText.setText(getString(R.string.calling_tip, peerName));
  }

  /**
   * The ringer is released and dropped once it has been stopped, so a later startRinging plays no
   * tone; a ringer that is not playing is kept. Vibration is cancelled in every case.
   */
  public final void stopRinging() {
    if (ringer != null && ringer.isPlaying()) {
      ringer.stop();
      ringer.release();
      ringer = null;
    }
    if (vibrator != null) {
      vibrator.cancel();
    }
  }


  /**
   * Holds the page weakly so a pending tip does not keep a closed page alive.
   */
  private static class CallTipHandler
      extends WeakRunnable<VideoChatJoyMeActivity> {

    public CallTipHandler(VideoChatJoyMeActivity activity) {
      super(activity);
    }

    @Override
    public void execute() {
      VideoChatJoyMeActivity activity = getTarget();
      activity.showCallTip();
    }
  }

  /**
   * The weak reference lets a slow start-call reply arrive after the page is gone without keeping
   * it alive; such a reply is then ignored.
   */
  private static class CallRequestCallback
      extends ApiCallback<CallResponse> {

    WeakReference<VideoChatJoyMeActivity> activityRef;

    CallRequestCallback(VideoChatJoyMeActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onFailure(Throwable t) {
      super.onFailure(t);
      Toast.makeText(MeetJoyMeApp.getContext(), R.string.call_fail_expt, Toast.LENGTH_SHORT)
          .show();
      VideoChatJoyMeActivity activity = getActivity();
      if (activity != null && !activity.isFinishing()) {
        // The timeout is removed so a failed request is not also reported as no answer.
        activity.handler.removeCallbacks(activity.timeoutTask);
        activity.callController.onCallRequestFailed();
      }
    }

    @Override
    public void onResult(CallResponse callResponse) {
      super.onResult(callResponse);
      VideoChatJoyMeActivity activity = getActivity();
      if (activity == null || activity.isFinishing()) {
        return;
      }
      activity.peerOffline = false;
      if (callResponse.isSuccess()) {
        boolean peerReady = false;
        long remainTime = 0;
        String chatId = null;
        if (callResponse.data != null) {
          // The peer counts as ready only when ready equals 1.
          peerReady = (callResponse.data.ready == 1);
          chatId = callResponse.data.chatId;
          activity.peerOffline = TextUtils.equals(callResponse.data.status, "offline");
          remainTime = callResponse.data.remainTime;
        }
        // A successful reply without a chat id is handled as a failed call.
        if (!TextUtils.isEmpty(chatId)) {
          activity.viewModel.setChatId(chatId);
          activity.callLogger.logCallStarted(activity.peerOffline);
          // Hosts never take the call time from this reply, and non-hosts take it only when it is
          // positive.
          if (!UserManager.isHost() && remainTime > 0) {
            activity.setCallTime(remainTime);
          }
          activity.viewModel.setCalling(true);
          if (peerReady) {
            activity.onCallerReady();
          }
        } else {
          activity.callController.onCallFailed();
          Toast.makeText(activity, R.string.call_fail_expt, Toast.LENGTH_SHORT).show();
        }
      } else {
        if (callResponse.isPeerOffline()) {
          activity.callController.onPeerOffline();
          activity.callLogger.logCallFailReason("jm_baby_offline");
          Toast.makeText(activity, R.string.call_fail_peer_offline, Toast.LENGTH_SHORT).show();
        } else if (callResponse.isPeerBusy()) {
          activity.callController.onPeerBusy();
          activity.callLogger.logCallFailReason("jm_baby_busy");
          Toast.makeText(activity, R.string.call_fail_peer_busy, Toast.LENGTH_SHORT).show();
        } else if (callResponse.isBalanceNotEnough() && !UserManager.isHost()) {
          activity.handler.removeCallbacks(activity.tipTask);
          activity.handler.postDelayed(() -> {
            activity.stopRinging();
            activity.callController.onCallerBalanceShort();
            activity.openPaymentPage();
          }, 2000L);
        } else if (callResponse.isCallLimited()) {
          activity.callController.onCallLimited();
          activity.callLogger.logCallLimited();
          // The limit dialog appears only after this page is destroyed, on whichever page is then
          // on top.
          showCallLimitDialog(activity);
        } else {
          activity.callController.onCallFailed();
          Toast.makeText(activity, R.string.call_fail_expt, Toast.LENGTH_SHORT)
              .show();
        }
      }
    }

    VideoChatJoyMeActivity getActivity() {
      return activityRef != null ? activityRef.get() : null;
    }
  }

  /**
   * Runs when the no-answer delay expires, from either role.
   */
  private static class CallTimeoutHandler
      extends WeakRunnable<VideoChatJoyMeActivity> {

    CallTimeoutHandler(VideoChatJoyMeActivity activity) {
      super(activity);
    }

    @Override
    public void execute() {
      VideoChatJoyMeActivity activity = getTarget();
      // Subtype "3001" tells the peer the call timed out; on the other side CallMessageListener
      // turns it into onPeerTimeout. The send result is ignored.
      CustomMessage customMessage =
          new CustomMessage("VIDEO_CHAT", "3001", "");
      Message message =
          Message.obtain(String.valueOf(activity.viewModel.getPeerId()),
              Conversation.ConversationType.PRIVATE, customMessage);
      RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
        @Override
        public void onAttached(Message message) {
        }

        @Override
        public void onSuccess(Message message) {
        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {
        }
      });
      Toast.makeText(activity, R.string.no_one_answers, Toast.LENGTH_SHORT)
          .show();
      // For callers the end reason is "jm_vr_timeout", replaced by "jm_vr_baby_offline" when a
      // non-host's call reply said the peer was offline.
      if (activity.isCaller()) {
        activity.callReason = "jm_vr_timeout";
        if (!UserManager.isHost()) {
          if (activity.peerOffline) {
            activity.callReason = "jm_vr_baby_offline";
          }
        }
        activity.callLogger.logCallerAction("jm_act_call_timeout");
      } else {
        activity.callLogger.logCalleeAction("jm_becall_tmout");
      }
      activity.viewModel.setEndReason("timeout");
      activity.callController.onNoAnswer();
    }
  }

  /**
   * Routes "VIDEO_CHAT" IM messages by subtype to this page through a weak reference. Messages of
   * other sources and unknown subtypes are ignored.
   */
  private static class CallMessageListener implements MessageDispatcher.OnMessageListener {

    WeakReference<VideoChatJoyMeActivity> activityRef;

    CallMessageListener(VideoChatJoyMeActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    private VideoChatJoyMeActivity getActivity() {
      return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public void onMessage(String from, BaseCustomMessage customMessage) {
      if (!TextUtils.equals(from, "VIDEO_CHAT")) {
        return;
      }
      // "3011" is the peer's accept. The caller also logs it and reports the connection, and both
      // roles then connect on the UI thread.
      if (TextUtils.equals(customMessage.mSubType, "3011")) {
        VideoChatJoyMeActivity activity = getActivity();
        if (activity != null) {
          // Only the caller logs the accept and reports the connection to the server.
          if (activity.isCaller()) {
            activity.callLogger.logCallerAction("jm_recv_acpt_msg");
            activity.requestCallRecord();
          }
          activity.runOnUiThread(activity::onCallConnected);
        }
      } else if (TextUtils.equals(customMessage.mSubType, "3014")) {
        VideoChatJoyMeActivity activity = getActivity();
        if (activity != null && activity.isSameChat(customMessage)) {
          activity.runOnUiThread(() -> activity.callController.onChatMessage(customMessage));
        }
      } else if (TextUtils.equals(customMessage.mSubType, "3012")) {
        VideoChatJoyMeActivity activity = getActivity();
        if (activity != null && activity.isCaller() && activity.isSameChat(customMessage)) {
          activity.callReason = "jm_vr_peer_reject";
          activity.callController.onPeerRejected();
        }
      } else if (TextUtils.equals(customMessage.mSubType, "3013")) {
        VideoChatJoyMeActivity activity = getActivity();
        if (activity != null && !activity.isCaller() && activity.isSameChat(customMessage)) {
          activity.callController.onPeerCancelled();
          activity.callLogger.logCallerAction("jm_beingcall_cancel");
        }
      } else if (TextUtils.equals(customMessage.mSubType, "3001")) {
        VideoChatJoyMeActivity activity = getActivity();
        if (activity != null) {
          if (!activity.isCaller()) {
            activity.callLogger.logCallerAction("jm_beingcall_peer_timeout");
          }
          activity.callController.onPeerTimeout();
        }
      } else if (TextUtils.equals(customMessage.mSubType, "3010")) {
        VideoChatJoyMeActivity activity = getActivity();
        if (activity != null && activity.viewModel.isAutoAccept()) {
          String chatId = null;
          long peerId = 0;
          try {
            JSONObject object = new JSONObject(customMessage.mBody);
            chatId = object.optString("chatId");
            peerId = object.optLong("userId");
            if (TextUtils.equals(chatId, activity.viewModel.getChatId())) {
              activity.runOnUiThread(activity::requestAccept);
            }
          } catch (JSONException exception) {
            exception.printStackTrace();
          }
          CallLogger.logAutoAccept(customMessage.isOffline, chatId, peerId);
        }
      } else if (TextUtils.equals(customMessage.mSubType, "5003")) {
        VideoChatJoyMeActivity activity = getActivity();
        if (activity != null) {
          activity.callController.onRushCallFailed();
          HashMap<String, Object> errorMap = new HashMap<>();
          errorMap.put("jm_k_reason", RushCallInfo.lastFailReason);
          CallLogger.logEvent("jm_act_rush_call_fail",
              activity.viewModel.getReportPeerId(),
              activity.viewModel.getPreFrom(),
              errorMap);
        }
      }
    }
  }

  /**
   * Each observer is tied to this activity's lifecycle. The background emission drives the calling
   * backdrop, and any cancel or timeout emission closes the page.
   */
  private void observeViewModel() {
    viewModel.getBackground().observe(this, background -> updateBackground(background));
    viewModel.getCancelled().observe(this, cancelled -> finishOnCancel(cancelled));
    viewModel.getTimedOut().observe(this, timedOut -> finishOnTimeout(timedOut));
  }
}
