/*
 * A plain holder for a signalling message's name, subtype and body. MessageDispatcher routes on
 * mName, and the public mutable fields are read directly by receivers.
 */
package com.jm.joyme.im.message;

import io.rong.imlib.model.MessageContent;

/**
 * The app's own signalling message: a name (the channel, e.g. "VIDEO_CHAT"), a subtype (e.g.
 * "3011" accept) and a JSON body. isOffline is true when it was delivered from the offline store.
 */
public class BaseCustomMessage extends MessageContent {
    public String mName;
    public String mSubType;
    public String mBody;
    public boolean isOffline;

    public BaseCustomMessage(String name, String subType, String body) {
        mName = name;
        mSubType = subType;
        mBody = body;
    }

    @Override
    public String toString() {
        // For logging. Null fields print as "null", and a full message prints like
        // "VIDEO_CHAT/3011 {}".
        return mName + "/" + mSubType + " " + mBody;
    }
}
