package com.valmenix.mypillbox.util.io;

import android.os.Message;

/**
 * CallBack for handler
 */
public interface HandlerCallback {
    /**
     * Subclasses must implement this to receive messages.
     */
    public void handleMessage(Message msg);
}
