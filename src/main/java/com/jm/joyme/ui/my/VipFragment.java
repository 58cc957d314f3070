/*
 * Shows the VIP purchase page: a list of benefits, three price cards, a buy button and a tip with
 * the VIP expiry date. onCreate connects billing, registers for EventBus and reads the launch
 * arguments. onCreateView builds the views, selects the middle card and requests products and VIP
 * info. Loaded products are bound to cards by their cardIndex, then the store's SKU details are
 * queried and their prices copied back before the cards are bound again. The buy button reads the
 * product from the selected card's tag and passes it to PurchaseHelper; onDestroy releases
 * billing, EventBus and pending calls.
 */
package com.jm.joyme.ui.my;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.jm.joyme.MeetJoyMeApp;
import com.jm.joyme.config.FeatureFlags;
import com.jm.joyme.network.ApiClient;
import com.jm.joyme.network.ApiRequest;
import com.jm.joyme.network.BillingManager;
import com.jm.joyme.network.NetResult;
import com.jm.joyme.network.ResponseCallback;
import com.jm.joyme.network.api.ApiService;
import com.jm.joyme.network.user.UserManager;
import com.jm.joyme.network.model.ApiResponse;
import com.jm.joyme.network.model.CouponInfo;
import com.jm.joyme.network.model.VipInfo;
import com.jm.joyme.network.model.VipProduct;
import com.jm.joyme.network.model.VipStatus;
import com.jm.joyme.network.service.VipInfoService;
import com.jm.joyme.prefs.PrefsStore;
import com.jm.joyme.analytics.Analytics;
import com.jm.joyme.ui.BaseContainerFragment;
import com.jm.joyme.ui.CouponDialogs;
import com.jm.joyme.ui.StatusBarHelper;
import com.jm.joyme.ui.VipStatusManager;
import com.jm.joyme.ui.dialog.BaseViewHolder;
import com.jm.joyme.ui.dialog.ConfirmDialog;
import com.jm.joyme.ui.dialog.DialogBuilder;
import com.jm.joyme.ui.login.LoginJoyMeActivity;
import com.jm.joyme.ui.prefetch.PrefetchHelper;
import com.jm.joyme.ui.widget.GradientColorTextView;
import com.jm.joyme.utils.DateUtils;
import com.jm.joyme.utils.LogUtils;
import com.joyme.chat.R;

import androidx.lifecycle.Observer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives clicks for the back icon and the buy button through onClick; the three cards get their
 * own method-reference listeners.
 */
public class VipFragment extends BaseContainerFragment
        implements View.OnClickListener {
    public static final String TAG2 = VipFragment.class.getSimpleName();

    private ImageView backButton;
    private TextView tipText;

    private View sendButton;
    private View cardLayout1, cardLayout2, cardLayout3;
    /**
     * The card last passed to setCardSelected with true; onClick reads the product from its tag,
     * so selectCard must run before any buy click.
     */
    private View selectedCard;

    private Handler handler;

    /**
     * Filled from the product response; applySkuDetails writes store prices into these same
     * objects, so cards bound later show the store values.
     */
    private List<VipProduct> products = new ArrayList<>();

    /**
     * Stays null until loadVipInfo succeeds; purchase then receives isDiscounts as true, and the
     * value is passed on to PurchaseHelper.paySubscription.
     */
    private VipInfo vipInfo;

    /**
     * Both calls are held so cancelRequests can cancel them when the fragment is destroyed.
     */
    private Call<ApiResponse<VipStatus>> pendingCall;
    private Call<ApiResponse<List<VipProduct>>> productCall;

    //all product id
    private List<String> productIds = new ArrayList<>();
    /**
     * Set in loadProducts before the request; it chooses the billing query type and is copied onto
     * the product in purchase.
     */
    private String productType;
    private LinearLayout priceContainer;

    /**
     * Defaults to "other" and is replaced only by a non-empty "from_page" argument, so analytics
     * always carry a source.
     */
    private String fromPage = "other";
    private String babyId = null;
    private String preFrom = null;
    private String vctType = null;

    /**
     * Holds the fragment through a WeakReference so a pending billing query does not keep a
     * destroyed fragment alive; results are dropped once the fragment is gone or detached.
     */
    private static class SkuDetailsListener implements SkuDetailsResponseListener {
        private WeakReference<VipFragment> activityRef;

        public SkuDetailsListener(VipFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
            // get() is called again on the next line; the check drops the response when the
            // fragment was collected or is no longer added.
            if (activityRef.get() == null || !activityRef.get().isAdded()) {
                return;
            }

            activityRef.get().applySkuDetails(skuDetailsList);
        }
    }

    /**
     * kv 打点公共参数
     */
    private Map<String, String> getBaseMap(final String productId) {
        // Only non-empty values are added; for example fromPage "jm_likeme", productId "p1" and
        // the rest null give a map with just jm_k_from and jm_prod_id.
        Map<String, String> baseMap = new HashMap<>();
        if (hasText(fromPage)) {
            baseMap.put("jm_k_from", fromPage);
        }

        if (hasText(preFrom)) {
            baseMap.put("jm_pre_from", preFrom);
        }

        if (hasText(vctType)) {
            baseMap.put("jm_k_vct_type", vctType);
        }

        if (hasText(babyId)) {
            baseMap.put("jm_baby_id", babyId);
        }
        if (hasText(productId)) {
            baseMap.put("jm_prod_id", productId);
        }
        return baseMap;
    }

    /**
     * Each call is cancelled and cleared only when it exists and is not already cancelled.
     */
    private void cancelRequests() {
        if (productCall != null && !productCall.isCanceled()) {
            productCall.cancel();
            productCall = null;
        }
        if (pendingCall != null && !pendingCall.isCanceled()) {
            pendingCall.cancel();
            pendingCall = null;
        }
    }

    /**
     * 退出当前页面处理
     */
    private void handleExit() {
        // VIP users call presentDefault directly; everyone else first sees the exit dialog, whose
        // OK button also calls presentDefault.
        if (UserManager.isVip()) {
            presentDefault();
        } else {
            showExitDialog();
        }
    }

    /**
     * Inflates one row per benefit into priceContainer, in the order listed, so priceContainer
     * must be found before this runs.
     */
    private void addBenefitItems() {
        List<BenefitItem> items = new ArrayList<>();
        items.add(
                new BenefitItem(
                        R.drawable.meet_unlock_message,
                        getString(R.string.meet_vip_unlock_message),
                        getString(R.string.meet_vip_unlock_message_des)));
        items.add(
                new BenefitItem(
                        R.drawable.meet_quality_user,
                        getString(R.string.meet_vip_quality_user),
                        getString(R.string.meet_vip_quality_user_des)));
        items.add(
                new BenefitItem(
                        R.drawable.meet_video_call,
                        getString(R.string.meet_vip_make_video),
                        getString(R.string.meet_vip_make_video_des)));
        items.add(
                new BenefitItem(
                        R.drawable.meet_who_like_me,
                        getString(R.string.meet_vip_who_like_me),
                        getString(R.string.meet_vip_who_like_me_des)));
        items.add(
                new BenefitItem(
                        R.drawable.meet_vip_logo,
                        getString(R.string.meet_vip_unique_vip_logo),
                        getString(R.string.meet_vip_unique_vip_logo_des)));
        items.add(
                new BenefitItem(
                        R.drawable.meet_more_popular,
                        getString(R.string.meet_vip_more_popular),
                        getString(R.string.meet_vip_more_popular_des)));
        items.add(
                new BenefitItem(
                        R.drawable.ic_vip_discounts,
                        getString(R.string.meet_vip_discounts),
                        getString(R.string.meet_vip_discounts_des)));

        for (BenefitItem item : items) {
            // The parent is passed for layout parameters with attachToRoot false, and the row is
            // added explicitly below.
            View itemView =
                    LayoutInflater.from(container).inflate(R.layout.layout_vip_pri_item, priceContainer, false);
            ((ImageView) itemView.findViewById(R.id.item_ic)).setImageResource(item.iconRes);
            ((TextView) itemView.findViewById(R.id.item_title)).setText(item.title);
            ((TextView) itemView.findViewById(R.id.item_des)).setText(item.description);
            priceContainer.addView(itemView);
        }
    }

    /**
     * Each card listener maps its card to a fixed index, 1 to 3, used by selectCard and matched
     * against VipProduct.cardIndex.
     */
    private void onFirstCardClick(View v) {
        selectCard(1);
    }

    private void onSecondCardClick(View v) {
        selectCard(2);
    }

    private void onThirdCardClick(View v) {
        selectCard(3);
    }

    /**
     * True for any string with at least one character; null and "" both count as empty.
     */
    private boolean hasText(final String txt) {
        return !TextUtils.isEmpty(txt);
    }

    /**
     * Binds each product to the card named by its cardIndex. Products with an index outside 1 to
     * 3, or null entries, are skipped. If two products share an index, both are bound to the same
     * card in turn and the later one wins, including the tag read at purchase.
     */
    private void updateCards() {
        if (products == null) {
            return;
        }
        for (VipProduct product : products) {
            if (product == null) {
                continue;
            }
            View v = null;
            switch (product.cardIndex) {
                case 1:
                    v = cardLayout1;
                    break;
                case 2:
                    v = cardLayout2;
                    break;
                case 3:
                    v = cardLayout3;
                    break;
                default:
                    break;
            }
            if (v != null) {
                bindCard(v, product);
            }
        }
        refreshView();
    }

    /**
     * kv 打点
     */
    private void trackVipEvent(final String productId) {
        // Reports the buy click with the shared parameters plus the chosen product id.
        Analytics.trackClick("vip", getBaseMap(productId));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with disconnect in onDestroy; the SKU query in loadProducts relies on this
        // connection.
        BillingManager.getInstance().connect();
        EventBus.getDefault().register(this);

        // Argument keys: from_page, attach_babyid, p_f_p and c_t; missing arguments leave the
        // defaults.
        Bundle extras = getArguments();
        if (extras != null) {
            String fp = extras.getString("from_page");
            babyId = extras.getString("attach_babyid");
            preFrom = extras.getString("p_f_p");
            vctType = extras.getString("c_t");
            if (!TextUtils.isEmpty(fp)) {
                fromPage = fp;
            }
        }

        // Sent with a null product id, so the page-show event has no jm_prod_id key.
        Analytics.reportPageShow("vip", getBaseMap(null));

        handler = new Handler();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Uses the hosting container, not the inflater's parent, to set the status bar style.
        StatusBarHelper.setLightStatusBar(this.container, true);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.meet_vip_fragment, container, false);
        tipText = view.findViewById(R.id.top_tip);
        backButton = view.findViewById(R.id.back_icon);
        backButton.setOnClickListener(this);

        sendButton = view.findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);

        priceContainer = view.findViewById(R.id.vip_pri_layout);
        addBenefitItems();

        // The three card views must all be found before selectCard, which calls setSelected and
        // findViewById on each of them.
        cardLayout1 = view.findViewById(R.id.card_ll_1);
        cardLayout2 = view.findViewById(R.id.card_ll_2);
        cardLayout3 = view.findViewById(R.id.card_ll_3);
        FeatureFlags.getInstance();
        cardLayout1.setOnClickListener(this::onFirstCardClick);
        cardLayout2.setOnClickListener(this::onSecondCardClick);
        cardLayout3.setOnClickListener(this::onThirdCardClick);

        // Preselects the middle card so selectedCard is non-null before the buy button can be
        // clicked.
        selectCard(2);

        // Both requests start in parallel; products drive the cards and VIP info only sets the
        // discount flag passed to purchase.
        loadProducts();
        loadVipInfo();

        if (TextUtils.equals("jm_likeme", fromPage)) {

        } else if (TextUtils.equals("ConversationActivity", fromPage)) {

        }

        // Bound to the view lifecycle so updates stop when the view is destroyed;
        // isHostUnavailable guards late deliveries.
        VipStatusManager.getInstance().getVipStatus().observe(
                getViewLifecycleOwner(),
                new Observer<VipStatus>() {
                    @Override
                    public void onChanged(VipStatus vipStatus) {
                        if (isHostUnavailable()) {
                            return;
                        }
                        // An expire time of -1 hides the tip regardless of VIP state.
                        if (vipStatus.getExpireTime() == -1) {
                            tipText.setVisibility(View.GONE);
                            return;
                        }
                        // For a non-VIP user with any other expire time, the tip is left as it
                        // was.
                        if (UserManager.isVip()) {
                            tipText.setVisibility(View.VISIBLE);
                            String dateStr = DateUtils.format(vipStatus.getExpireTime(), "yyyy.MM.dd");
                            LogUtils.i("Vip", "new vip date is " + dateStr);
                            tipText.setText(getResources().getString(R.string.meet_vip_remaining_day_count_desc, dateStr));
                        }
                    }
                });
        // Requests fresh status after the observer is attached, so the result reaches the tip.
        VipStatusManager.getInstance().refresh();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels outstanding product and status calls so their callbacks do not run against a
        // destroyed fragment.
        cancelRequests();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        EventBus.getDefault().unregister(this);

        // Closes the billing connection opened in onCreate.
        BillingManager.getInstance().disconnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer code) {
        // Only the code 4 reloads VIP info; other integer events posted on the bus are ignored
        // here.
        if (code == 4) { // TODO 魔术常量
            loadVipInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the expiry time cached in UserManager, so the tip is filled on each resume; the
        // VipStatus observer may later replace or hide it.
        if (UserManager.isVip()) {
            long vipEndTime = UserManager.getVipExpireTime();
            tipText.setVisibility(View.VISIBLE);

            String dateStr = DateUtils.format(vipEndTime, "yyyy.MM.dd");
            tipText.setText(getResources().getString(R.string.meet_vip_remaining_day_count_desc, dateStr));
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    private void loadProducts() {
        // The loading dialog is dismissed on both the error and success paths, but only while the
        // host is still available.
        showLoadingDialog();
        // The only assignment of productType, so every product query and SKU query uses the
        // subscription type.
        productType = "VIP_SUB";
        ApiService apiService = ApiClient.create(ApiService.class);
        productCall = apiService.getProducts(productType, PrefsStore.getGpCurrency());
        enqueueWithCallback(
                productCall,
                new ResponseCallback<List<VipProduct>>() {
                    @Override
                    public void onError(Throwable t) {
                        // On error nothing else changes: the cards keep their previous binding and
                        // the tip is untouched.
                        if (isHostUnavailable()) {
                            return;
                        }

                        dismissLoadingDialog();
                    }

                    @Override
                    public void onSuccess(List<VipProduct> data) {
                        if (isHostUnavailable()) {
                            return;
                        }

                        dismissLoadingDialog();
                        // A null list only closes the loading dialog; a non-null list replaces
                        // products and productIds completely.
                        if (data != null) {
                            products.clear();
                            products.addAll(data);
                            // Product ids are collected in the same order as the products to form
                            // the SKU query.
                            productIds.clear();
                            for (VipProduct product : products) {
                                productIds.add(product.productId);
                            }

                            updateCards();

                            // Maps the server type to the billing type; "VIP_SUB" becomes "subs",
                            // anything else "inapp".
                            final String productType = VipFragment.this.productType.equals("VIP_SUB") ? "subs" : "inapp";
                            // Sent only after the cards are bound with server prices; the listener
                            // later overwrites them with store prices through applySkuDetails.
                            BillingManager.getInstance().querySkuDetails(productType, productIds, new SkuDetailsListener(VipFragment.this));
                        }
                    }
                });
    }

    private void loadVipInfo() {
        VipInfoService apiService = ApiClient.create(VipInfoService.class);
        apiService
                .getVipInfo()
                .enqueue(
                        new Callback<ApiResponse<VipInfo>>() {
                            @Override
                            public void onFailure(
                                    Call<ApiResponse<VipInfo>> call, Throwable t
                            ) {
                                // Failures are only logged; vipInfo keeps its previous value.
                                LogUtils.d(TAG2, t.getMessage());
                            }

                            @Override
                            public void onResponse(
                                    Call<ApiResponse<VipInfo>> call,
                                    Response<ApiResponse<VipInfo>> response
                            ) {
                                if (!response.isSuccessful() || response.body() == null) {
                                    // An HTTP error or empty body is routed to the same logging
                                    // path as a network failure.
                                    onFailure(call, new Throwable("req server failed"));
                                    return;
                                }

                                ApiResponse<VipInfo> apiRet = response.body();
                                // The body's data may itself be null, which sets vipInfo to null
                                // and makes later purchases non-discounted.
                                vipInfo = apiRet.data;
                                refreshView();
                            }
                        });
    }

    /**
     * Marks only the card matching cardIndex as selected; an index outside 1 to 3 deselects all
     * three but leaves selectedCard on its previous value.
     */
    private void selectCard(int cardIndex) {
        cardLayout1.setSelected(cardIndex == 1);
        cardLayout2.setSelected(cardIndex == 2);
        cardLayout3.setSelected(cardIndex == 3);

        // setCardSelected must run for all three cards so the money and price texts of each match
        // its new state.
        setCardSelected(cardLayout1, cardIndex == 1);
        setCardSelected(cardLayout2, cardIndex == 2);
        setCardSelected(cardLayout3, cardIndex == 3);

        refreshView();
    }

    /**
     * The money and price texts get the opposite selected state to their card; bindCard uses the
     * same inverse rule so a rebind keeps them consistent.
     */
    private void setCardSelected(View v, boolean isSelected) {
        if (isSelected) {
            selectedCard = v;
        }
        v.findViewById(R.id.money).setSelected(!isSelected);
        v.findViewById(R.id.price).setSelected(!isSelected);
    }

    private void showExitDialog() {
        // Builds the exit dialog from a layout; only the two button ids registered below report
        // clicks.
        DialogBuilder.Builder builder = new DialogBuilder.Builder(container);
        builder.setLayoutRes(R.layout.meet_dialog_vip_exit);
        builder.setWidthPercent(0.8f);
        builder.setGravity(Gravity.CENTER);
        builder.setDimAmount(0.6f);
        builder.setCanceledOnTouchOutside(true);
        builder.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
        builder.setOnBindListener(
                new DialogBuilder.OnBindListener() {
                    @Override
                    public void onBind(BaseViewHolder holder) {
                    }
                });
        builder.addClickViewIds(R.id.btn_cancel, R.id.btn_ok);

        builder.setOnButtonClickListener(
                new DialogBuilder.OnButtonClickListener() {
                    @Override
                    public void onClick(
                            final BaseViewHolder holder, View view, DialogBuilder builder
                    ) {
                        Map<String, String> map = new HashMap<String, String>();
                        // Both buttons report the d_vip_exit click with the button name; only OK
                        // calls presentDefault.
                        switch (view.getId()) {
                            case R.id.btn_ok:
                                map.put("jm_btn", "jm_btn_ok");
                                Analytics.reportClick("d_vip_exit", map);
                                presentDefault();
                                break;

                            case R.id.btn_cancel:
                                map.put("jm_btn", "jm_btn_cancel");
                                Analytics.reportClick("d_vip_exit", map);
                                break;

                            default:
                                break;
                        }
                        // Runs for every registered button, so either choice closes the dialog.
                        builder.dismiss();
                    }
                });
        Dialog dialog = builder.build();
        // Set after build so the back key does not cancel the dialog; the user must use one of its
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
        Analytics.reportShow("d_vip_exit");
    }

    /**
     * Returns early when the host is gone or no product is given; otherwise it reports the click
     * and routes the product to the subscription or one-off purchase flow.
     */
    private void purchase(final VipProduct product, final boolean isDiscounts) {
        if (isHostUnavailable()) {
            return;
        }

        if (product == null) {
            return;
        }

        trackVipEvent(product.productId);

        // Stamps the fragment's product type onto the product before it is handed to
        // PurchaseHelper.
        product.productType = productType;

        PurchaseHelper.PurchaseCallback purchaseCallback =
                new PurchaseHelper.PurchaseCallback() {
                    // Set by the payment-method callbacks; if onPayStart runs before either of
                    // them, the jm_paytype value is null.
                    private String paytype;

                    // A coupon dialog appears only when the request succeeded, returned data, and
                    // the coupon amount is non-zero.
                    private void showCouponIfAny(NetResult<CouponInfo> couponInfoNetResult) {
                        if (NetResult.isSuccess(couponInfoNetResult)
                                && couponInfoNetResult.getData() != null
                                && couponInfoNetResult.getData()
                                .getAmount() != 0) {
                            CouponDialogs.showCouponDialogWithDelay(container, couponInfoNetResult.getData());
                        }
                    }

                    @Override
                    public void onPaytmSelected() {
                        super.onPaytmSelected();
                        paytype = "jm_paytm";
                    }

                    @Override
                    public void onPayStart() {
                        // Copies the shared parameters and adds the chosen payment type for the
                        // pay-start event.
                        Map<String, String> baseMap = getBaseMap(product.productId);
                        baseMap.put("jm_paytype", paytype);
                        Analytics.trackPayStart("vip", baseMap);
                    }

                    @Override
                    public void onGooglePaySelected() {
                        super.onGooglePaySelected();
                        paytype = "jm_gppay";
                    }

                    @Override
                    public void onSuccess() {
                        LogUtils.d("paytrace", "vip onSuccess");
                        // Runs before the host check, so the prefetch refresh happens even when
                        // the activity is finishing.
                        PrefetchHelper.refresh(ok -> kotlin.Unit.INSTANCE);
                        if (container == null || container.isFinishing()) {
                            return;
                        }
                        LogUtils.d("paytrace", "vip onSuccess " + " - 1");

                        Analytics.trackPaySuccess("vip", getBaseMap(product.productId));
                        // The confirm dialog shows only for a subscription bought with Google Pay
                        // while VIP info was loaded; its button just dismisses it.
                        if (product.isSubscription() && isDiscounts && TextUtils.equals("jm_gppay", paytype)) {
                            new ConfirmDialog(
                                    container,
                                    Dialog::dismiss
                            ).show();
                        }

                        // The third argument is a predicate that is true for a null or
                        // unsuccessful response; the result is observed on the view lifecycle, so
                        // it is dropped once the view is gone.
                        ApiRequest.request(
                                ApiService.class,
                                ApiService::getCouponInfo,
                                resp -> resp == null || !resp.isSuccess()
                        )
                                .observe(getViewLifecycleOwner(), result -> showCouponIfAny(result));

                        // Called after the analytics and coupon request are started, with the
                        // hosting activity.
                        LoginJoyMeActivity.onVipPurchased(container);
                    }
                };
        // Subscriptions also receive vipInfo; one-off products are passed with a final true
        // instead.
        if (product.isSubscription()) {
            // 订阅
            PurchaseHelper.paySubscription(container, product, vipInfo, fromPage, babyId, purchaseCallback);
        } else {
            // 普通vip商品
            PurchaseHelper.payProduct(container, product, fromPage, babyId, purchaseCallback, true);
        }
    }

    /**
     * Fills one card from a product; skipped when the host is gone or either argument is null.
     */
    private void bindCard(View v, VipProduct item) {
        if (isHostUnavailable()) {
            return;
        }

        if (v == null || item == null) {
            return;
        }
        // The tag is the link between a card and its product that onClick reads at purchase time.
        v.setTag(item);
        TextView dayNum = v.findViewById(R.id.day_num);
        GradientColorTextView money = v.findViewById(R.id.money);
        money.setSelectedColor(Color.WHITE);
        // Follows the inverse rule from setCardSelected, based on the card's current selected
        // state.
        money.setSelected(!v.isSelected());
        GradientColorTextView price = v.findViewById(R.id.price);
        price.setSelectedColor(Color.WHITE);
        price.setSelected(!v.isSelected());
        TextView saveMoney = v.findViewById(R.id.save_money);
        View savedLayout = v.findViewById(R.id.saved_layout);
        // The hot badge shows only when hot equals 1; any other value hides it.
        v.findViewById(R.id.hot_layout).setVisibility(item.hot == 1 ? View.VISIBLE : View.GONE);
        dayNum.setText(item.dayText);
        // A percent of zero or less hides the badge but keeps its space; for example 30 is
        // formatted as "30%" into the save text.
        if (item.savePercent <= 0) {
            savedLayout.setVisibility(View.INVISIBLE);
        } else {
            savedLayout.setVisibility(View.VISIBLE);
            saveMoney.setText(
                    MeetJoyMeApp.getInstance()
                            .getString(R.string.meet_vip_card_save_desc, String.valueOf(item.savePercent) + "%"));
        }
        price.setText(item.getPriceText());
        // The money text is shown only when the feature flag allows it; the price text is always
        // set.
        if (FeatureFlags.getInstance()
                .showMoney) {
            money.setVisibility(View.VISIBLE);
            money.setText(item.getMoneyText());
        } else {
            money.setVisibility(View.GONE);
        }
    }

    private void refreshView() {
    }

    public void applySkuDetails(List<SkuDetails> skuDetailsList) {
        if (isHostUnavailable()) {
            return;
        }

        // A null or empty list leaves the products and cards unchanged, so the server prices stay
        // visible.
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            for (VipProduct product : products) {
                for (SkuDetails skuDetails : skuDetailsList) {
                    // Matches products to store details by id; a product with no matching SKU
                    // keeps its previous price fields.
                    if (TextUtils.equals(product.productId, skuDetails.getSku())) {
                        product.skuPrice = skuDetails.getPrice();
                        product.skuPriceCurrency = skuDetails.getPriceCurrencyCode();
                        product.skuPriceMicros = skuDetails.getPriceAmountMicros();
                        // Stops at the first matching SKU, so duplicates later in the list are
                        // ignored.
                        break;
                    }
                }
            }
            // Rebinds every card so the new store prices reach the views.
            updateCards();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        // Clicks are told apart by view identity, since both views share this listener.
        if (v == backButton) {
            handleExit();
        } else if (v == sendButton) {
            // The tag is empty until bindCard runs, so a click before products load does nothing.
            VipProduct product = ((VipProduct) selectedCard.getTag());
            if (product == null) {
                return;
            }
            // isDiscounts is true whenever VIP info has loaded, whatever it contains.
            purchase(product, vipInfo != null);
        }
    }
}
