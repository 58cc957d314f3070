/*
 * Reads the serialized baby from the intent, fills its empty fields from the userInfo JSON, then
 * binds avatar, name, age, country and status dot. Parts with no value are hidden.
 * fillFromUserInfo must run before binding, because the display getters read the fields it fills.
 */
package com.jm.joyme.ui.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jm.joyme.network.model.BabyInfo;
import com.jm.joyme.ui.BaseActivity;
import com.jm.joyme.utils.CountryNames;
import com.joyme.chat.R;

/**
 * A baby's profile page: avatar, name, age, country and status of the baby it is started with.
 * Fields the caller left empty are taken from the baby's userInfo JSON when it has them.
 */
public class BabyInfoJoyMeActivity extends BaseActivity {
    public static final String EXTRA_BABY = "extra_baby";
    public static final String EXTRA_FROM = "extra_from";
    private static final String TAG = "BabyInfoJoyMeActivity";

    private BabyInfo baby;

    /** Opens the profile of baby; from names the calling page. A null context does nothing. */
    public static void start(Context context, BabyInfo baby, String from) {
        // A null baby is also ignored, so no empty page is opened from here.
        if (context == null || baby == null) {
            return;
        }
        Intent intent = new Intent(context, BabyInfoJoyMeActivity.class);
        intent.putExtra(EXTRA_BABY, baby);
        intent.putExtra(EXTRA_FROM, from);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launch(Context context, BabyInfo baby, String from) {
        start(context, baby, from);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_info);
        baby = (BabyInfo) getIntent().getSerializableExtra(EXTRA_BABY);
        // A missing extra gives an empty baby, so the page opens with blank fields and the
        // placeholder avatar instead of failing on null.
        if (baby == null) {
            baby = new BabyInfo();
        }
        fillFromUserInfo(baby);
        findViewById(R.id.baby_info_back).setOnClickListener(v -> finish());

        SimpleDraweeView avatar = findViewById(R.id.iv_icon);
        String avatarUrl = baby.getAvatarUrl();
        // getAvatarUrl returns null, never an empty string, when there is nothing, so null alone
        // selects the placeholder.
        if (avatarUrl != null) {
            avatar.setImageURI(avatarUrl);
        } else {
            avatar.setImageResource(R.drawable.meet_baby_placeholder);
        }
        ((TextView) findViewById(R.id.tv_name)).setText(baby.getDisplayName());
        String age = baby.getDisplayAge();
        TextView ageText = findViewById(R.id.tv_age);
        ageText.setText(age);
        // Hidden rather than left blank when neither age nor ageText is set.
        ageText.setVisibility(TextUtils.isEmpty(age) ? View.GONE : View.VISIBLE);

        ImageView flag = findViewById(R.id.iv_country);
        TextView country = findViewById(R.id.tv_country);
        // Checks the raw country field, which fillFromUserInfo may already have filled from
        // userInfo.
        if (TextUtils.isEmpty(baby.country)) {
            flag.setVisibility(View.GONE);
            country.setVisibility(View.GONE);
        } else {
            flag.setImageResource(CountryNames.getFlagRes(baby.country));
            country.setText(CountryNames.getCountryName(baby.country));
        }
        ((ImageView) findViewById(R.id.iv_online_status)).setImageResource(baby.getStatusIcon());
    }

    /** Copies nickName, avatar, country, age and status from the userInfo JSON into empty fields. */
    private static void fillFromUserInfo(BabyInfo baby) {
        if (TextUtils.isEmpty(baby.userInfo)) {
            return;
        }
        try {
            JsonElement parsed = JsonParser.parseString(baby.userInfo);
            // A JSON array or a bare primitive carries no named fields, so it is ignored.
            if (!parsed.isJsonObject()) {
                return;
            }
            JsonObject info = parsed.getAsJsonObject();
            // Each field is set only when the getter, which already falls back, is empty, so a
            // value the caller sent is never overwritten.
            if (TextUtils.isEmpty(baby.getDisplayName())) {
                // Written into nickName, the fallback field, since name is empty here.
                baby.nickName = text(info, "nickName");
            }
            if (baby.getAvatarUrl() == null) {
                baby.avatar = text(info, "avatar");
            }
            if (TextUtils.isEmpty(baby.country)) {
                baby.country = text(info, "country");
            }
            if (TextUtils.isEmpty(baby.getDisplayAge())) {
                baby.age = text(info, "age");
            }
            if (TextUtils.isEmpty(baby.getDisplayStatus())) {
                baby.userStatus = text(info, "userStatus");
            }
        } catch (RuntimeException e) {
            // Malformed JSON makes Gson throw a RuntimeException; it is logged, and the fields
            // filled so far remain.
            Log.w(TAG, "bad userInfo " + baby.userInfo, e);
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        // Missing keys, JSON null, objects and arrays give null. Numbers and booleans become their
        // text, so 25 becomes "25".
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }
}
