/*
 * Connects views from an inflated layout to fields of a PasswordLostActivity and forwards taps on
 * the confirm button to the activity's onClick. unbind reverses every step so the activity no
 * longer holds the views. The constructor must run on the UI thread before those fields are used,
 * and unbind may run only once.
 */
package fr.landato.sleep.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

public class PasswordLostActivity_ViewBinding<T extends PasswordLostActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can detach the click listener after the target's own field has been cleared.
     */
    private View passwordlostConfirmView;

    @UiThread
    public PasswordLostActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'commonTitleBack'", ImageView.class);
        target.passwordlostEmail = Utils.findRequiredViewAsType(source, R.id.passwordlost_email, "field 'passwordlostEmail'", EditText.class);
        View view;
        // The required lookup fails at once if the id is missing, and its message names both the
        // field and the handler.
        view = Utils.findRequiredView(source, R.id.passwordlost_confirm, "field 'passwordlostConfirm' and method 'onClick'");
        target.passwordlostConfirm = Utils.castView(view, R.id.passwordlost_confirm, "field 'passwordlostConfirm'", Button.class);
        passwordlostConfirmView = view;
        // The debouncing listener drops rapid repeat taps, so onClick is not run twice for one
        // quick double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.commonTitleBack = null;
        target.passwordlostEmail = null;
        target.passwordlostConfirm = null;

        passwordlostConfirmView.setOnClickListener(null);
        passwordlostConfirmView = null;

        this.target = null;
    }
}
