/*
 * Base for fragment handlers that run on the main thread and stop delivering once the fragment is
 * gone.
 */
package fr.landato.sleep.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import fr.landato.sleep.fragment.BaseFragment;

import java.lang.ref.WeakReference;

/**
 * A main-thread handler owned by a fragment. It holds the fragment weakly and hands a message to
 * handleMessage(Message, int) only while the fragment is still added to its activity.
 */
public abstract class BaseHandler extends Handler {

    private final WeakReference<BaseFragment> fragment;

    public BaseHandler(BaseFragment fragment) {
        // Bound to the main looper, so handleMessage runs on the UI thread whichever thread sends.
        super(Looper.getMainLooper());
        this.fragment = new WeakReference<BaseFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        BaseFragment f = fragment.get();
        // A collected or detached fragment means the message is dropped silently and never reaches
        // the subclass.
        if (f != null && f.isAdded()) {
            handleMessage(msg, msg.what);
        }
    }

    public abstract void handleMessage(Message msg, int what);
}
