/*
 * Looks up the login screen's views in the source view, stores each in a field of the target
 * activity, and hooks the confirm button, the data link, the register button and the password link
 * to the target's onClick(View). Every lookup is required, so the constructor must run once the
 * layout is in place. unbind later reverses both steps and may run only once.
 */
package fr.landato.sleep.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

/**
 * Binds the views of LoginActivity (layout activity_login) into its fields.
 * Clicks go to its onClick through DebouncingOnClickListener.
 * Written in the form of the generated bindings; unbind clears what the constructor sets.
 */
public class LoginActivity_ViewBinding<T extends LoginActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the view itself, apart from the target's typed field, so unbind can still reach it to
   * remove its listener after that field has been nulled; the three fields below do the same for
   * the other clickable views.
   */
  private View loginConfirmView;

  private View commitDataView;

  private View loginRegisterView;

  private View foundPasswordView;

  @UiThread
  public LoginActivity_ViewBinding(final T target, View source) {
    // Stored first so unbind can find the activity; its being null afterwards is what marks the
    // binding as released.
    this.target = target;

    View view;
    // findRequiredViewAsType fails with an exception naming the field when the id is absent from
    // source or the view has another type, so a layout change surfaces here at bind time.
    target.loginEmail = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'loginEmail'", EditText.class);
    target.loginPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'loginPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login_confirm, "field 'loginConfirm' and method 'onClick'");
    target.loginConfirm = Utils.castView(view, R.id.login_confirm, "field 'loginConfirm'", Button.class);
    loginConfirmView = view;
    // The debouncing listener drops a second click that arrives before the first has been handled,
    // so a double tap does not reach onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four clickable views share one handler, and the target tells them apart by the view
        // passed in.
        target.onClick(p0);
      }
    });
    target.loginError = Utils.findRequiredViewAsType(source, R.id.login_error, "field 'loginError'", TextView.class);
    target.appName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.commit_data, "field 'commitData' and method 'onClick'");
    target.commitData = Utils.castView(view, R.id.commit_data, "field 'commitData'", TextView.class);
    commitDataView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_register, "field 'loginRegister' and method 'onClick'");
    target.loginRegister = Utils.castView(view, R.id.login_register, "field 'loginRegister'", Button.class);
    loginRegisterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.found_password, "field 'foundPassword' and method 'onClick'");
    target.foundPassword = Utils.castView(view, R.id.found_password, "field 'foundPassword'", TextView.class);
    foundPasswordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.noNetwork = Utils.findRequiredViewAsType(source, R.id.no_network, "field 'noNetwork'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Without this check a second call would fail on the cleared fields; here it fails with a
    // clear message instead.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.loginEmail = null;
    target.loginPassword = null;
    target.loginConfirm = null;
    target.loginError = null;
    target.appName = null;
    target.commitData = null;
    target.loginRegister = null;
    target.foundPassword = null;
    target.noNetwork = null;

    // Removing the listeners breaks the path from each view back to the activity through the
    // anonymous listener that captured target.
    loginConfirmView.setOnClickListener(null);
    loginConfirmView = null;
    commitDataView.setOnClickListener(null);
    commitDataView = null;
    loginRegisterView.setOnClickListener(null);
    loginRegisterView = null;
    foundPasswordView.setOnClickListener(null);
    foundPasswordView = null;

    this.target = null;
  }
}
