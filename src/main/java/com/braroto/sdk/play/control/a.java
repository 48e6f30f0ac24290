/*
 * Android Handler that forwards each message whose what code is 1 to the PlayController it was
 * built with; other codes are ignored.
 */
package com.braroto.sdk.play.control;

import android.os.Handler;
import android.os.Message;

class a extends Handler {

    final PlayController a;

    a(PlayController controller) {
        this.a = controller;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                // The held controller and the message's object are passed on as-is, on the thread
                // of this handler's Looper.
                PlayController.access$3000(this.a, message.obj);
                break;
        }
    }
}
