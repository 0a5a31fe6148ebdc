/*
 * Keeps the last Toast so that show can cancel it before showing the next one, so quick calls
 * replace the text at once instead of queueing toasts.
 */
package fr.landato.sleep.customview;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows one toast at a time: a new message replaces the one still on screen.
 */
public class CustomToast {
    private final Context context;
    private Toast toast;

    public CustomToast(Context context) {
        this.context = context;
    }

    /**
     * duration is Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public void show(int stringRes, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, stringRes, duration);
        toast.show();
    }
}
