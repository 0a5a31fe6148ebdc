/*
 * Binds the account creation screen: twelve views are found in the source view and stored in the
 * target activity's fields, and five of them get click listeners. The confirm button calls the
 * target's no-argument onClick, while the two check images and their two text labels call
 * onClick(View) with the clicked view so the target can tell them apart. unbind nulls the fields,
 * then removes the five listeners, and throws if called again.
 */
package fr.landato.sleep.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

/**
 * Binds the views of RegisterActivity (layout activity_register_account) into its fields.
 * Clicks go to its onClick through DebouncingOnClickListener.
 * Written in the form of the generated bindings; unbind clears what the constructor sets.
 */
public class RegisterActivity_ViewBinding<T extends RegisterActivity> implements Unbinder {
  protected T target;

  /**
   * Holds the confirm view itself so unbind can remove its listener after the target's field is
   * nulled; the four fields below do the same for the check images and labels.
   */
  private View registerConfirmView;

  private View registerCheck1View;

  private View registerCheck2View;

  private View check1TextView;

  private View check2TextView;

  /**
   * target is final because the anonymous listeners capture it; every lookup is required, so the
   * layout must contain all twelve ids with matching view types or construction throws.
   */
  @UiThread
  public RegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.titleBack = Utils.findRequiredViewAsType(source, R.id.title_back, "field 'titleBack'", ImageView.class);
    target.registerEmail = Utils.findRequiredViewAsType(source, R.id.register_email, "field 'registerEmail'", EditText.class);
    target.registerPassword1 = Utils.findRequiredViewAsType(source, R.id.register_password1, "field 'registerPassword1'", EditText.class);
    target.registerPassword2 = Utils.findRequiredViewAsType(source, R.id.register_password2, "field 'registerPassword2'", EditText.class);
    view = Utils.findRequiredView(source, R.id.register_confirm, "field 'registerConfirm' and method 'onClick'");
    target.registerConfirm = Utils.castView(view, R.id.register_confirm, "field 'registerConfirm'", Button.class);
    registerConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other four listeners, this one drops the clicked view and calls the overload
        // that takes no arguments.
        target.onClick();
      }
    });
    target.appName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appName'", TextView.class);
    target.commitData = Utils.findRequiredViewAsType(source, R.id.commit_data, "field 'commitData'", TextView.class);
    target.loginError = Utils.findRequiredViewAsType(source, R.id.login_error, "field 'loginError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.register_check1, "field 'registerCheck1' and method 'onClick'");
    target.registerCheck1 = Utils.castView(view, R.id.register_check1, "field 'registerCheck1'", ImageView.class);
    registerCheck1View = view;
    // Both check images and both labels reach the same onClick(View), so their handling lives in
    // one method that receives the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_check2, "field 'registerCheck2' and method 'onClick'");
    target.registerCheck2 = Utils.castView(view, R.id.register_check2, "field 'registerCheck2'", ImageView.class);
    registerCheck2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.check1_text, "field 'check1Text' and method 'onClick'");
    target.check1Text = Utils.castView(view, R.id.check1_text, "field 'check1Text'", TextView.class);
    check1TextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.check2_text, "field 'check2Text' and method 'onClick'");
    target.check2Text = Utils.castView(view, R.id.check2_text, "field 'check2Text'", TextView.class);
    check2TextView = view;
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
    // The null check turns a second unbind into an IllegalStateException with a clear message
    // instead of a failure on the already cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.titleBack = null;
    target.registerEmail = null;
    target.registerPassword1 = null;
    target.registerPassword2 = null;
    target.registerConfirm = null;
    target.appName = null;
    target.commitData = null;
    target.loginError = null;
    target.registerCheck1 = null;
    target.registerCheck2 = null;
    target.check1Text = null;
    target.check2Text = null;

    // Listeners are cleared after the fields; each captured the target, so leaving them would keep
    // the activity reachable from its views.
    registerConfirmView.setOnClickListener(null);
    registerConfirmView = null;
    registerCheck1View.setOnClickListener(null);
    registerCheck1View = null;
    registerCheck2View.setOnClickListener(null);
    registerCheck2View = null;
    check1TextView.setOnClickListener(null);
    check1TextView = null;
    check2TextView.setOnClickListener(null);
    check2TextView = null;

    this.target = null;
  }
}
