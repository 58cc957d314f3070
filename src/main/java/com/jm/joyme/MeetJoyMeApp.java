/*
 * Application subclass that, at process start, keeps itself in a static field and then sets up
 * Fresco, ActivityUtils and the IM receive listener.
 */
package com.jm.joyme;

import android.app.Application;
import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.jm.joyme.im.ChatMessages;
import com.jm.joyme.utils.ActivityUtils;

public class MeetJoyMeApp extends Application {

    private static MeetJoyMeApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the setup calls, so the three getters answer this instance from here on;
        // before onCreate runs they return null.
        instance = this;
        Fresco.initialize(this);
        ActivityUtils.init(this);
        ChatMessages.registerReceiver();
    }

    public static MeetJoyMeApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }
}
