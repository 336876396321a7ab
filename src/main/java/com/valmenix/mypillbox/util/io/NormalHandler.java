package com.valmenix.mypillbox.util.io;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Handler that forwards messages to a weakly referenced callback
 */
public class NormalHandler<T extends HandlerCallback> extends Handler {
    // Weak reference can avoid causing memory leaks
    private WeakReference<T> mCallObect;

    public NormalHandler(T obect) {
        mCallObect = new WeakReference<T>(obect);
    }

    @Override
    public void handleMessage(Message msg) {
        // The callback may already be collected while messages are still queued; such messages are
        // dropped.
        HandlerCallback callBack = mCallObect.get();
        if (callBack != null && msg != null) {
            callBack.handleMessage(msg);
        }
    }

}
