/*
 * Binds the OldForgetPasswordFragment layout to the fragment's fields and sends taps on the
 * confirm button and the cancel text to the fragment's onClick. The constructor looks up each view
 * by id and throws if one is missing or of the wrong class. unbind nulls the fields, detaches both
 * listeners and may run only once.
 */
package fr.landato.sleep.fragment;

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
import fr.landato.sleep.customview.CircleImageView;

public class OldForgetPasswordFragment_ViewBinding<T extends OldForgetPasswordFragment> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can detach listeners; the other views carry no listener and need no
   * reference here.
   */
  private View loginConfirmView;

  private View oldCancleView;

  /**
   * Runs on the main thread, with source being the inflated fragment layout. The first missing or
   * mistyped view aborts construction with an IllegalStateException naming that field.
   */
  @UiThread
  public OldForgetPasswordFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.oldeUserImg = Utils.findRequiredViewAsType(source, R.id.olde_user_img, "field 'oldeUserImg'", CircleImageView.class);
    target.oldUserName = Utils.findRequiredViewAsType(source, R.id.old_user_name, "field 'oldUserName'", TextView.class);
    target.oldeUserPassword = Utils.findRequiredViewAsType(source, R.id.old_user_password, "field 'oldeUserPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login_confirm, "field 'loginConfirm' and method 'onClick'");
    target.loginConfirm = Utils.castView(view, R.id.login_confirm, "field 'loginConfirm'", Button.class);
    loginConfirmView = view;
    // Both listeners call the same onClick, which switches on the view id, so these views must
    // keep the ids R.id.login_confirm and R.id.old_cancle that the switch tests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.old_cancle, "field 'oldCancle' and method 'onClick'");
    target.oldCancle = Utils.castView(view, R.id.old_cancle, "field 'oldCancle'", TextView.class);
    oldCancleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Throws IllegalStateException if called twice, and overrides must call super. Detaching the
   * listeners releases the anonymous classes that hold target, so the view tree no longer refers
   * to the fragment through them.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commonTitleBack = null;
    target.commonUpTitle = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitlePerson = null;
    target.commonTitleFlag = null;
    target.commonTitleContent = null;
    target.oldeUserImg = null;
    target.oldUserName = null;
    target.oldeUserPassword = null;
    target.loginConfirm = null;
    target.oldCancle = null;

    loginConfirmView.setOnClickListener(null);
    loginConfirmView = null;
    oldCancleView.setOnClickListener(null);
    oldCancleView = null;

    // Clearing target last makes a repeated call fail at the check above.
    this.target = null;
  }
}
