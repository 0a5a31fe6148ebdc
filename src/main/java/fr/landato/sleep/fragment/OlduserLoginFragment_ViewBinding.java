/*
 * Connects OlduserLoginFragment's view fields to the views in its layout and sends clicks on the
 * cancel and forget views to the fragment's onClick. The constructor looks up each required view
 * in source and casts it to the field's type. It also keeps the two clickable views so their
 * listeners can be detached later. unbind clears every field, removes those listeners and drops
 * the target, so a second call throws.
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

public class OlduserLoginFragment_ViewBinding<T extends OlduserLoginFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  protected T target;

  /**
   * Views that received click listeners are kept so unbind can remove the listeners.
   */
  private View view2131231071;

  private View view2131231072;

  @UiThread
  public OlduserLoginFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the quoted field description if the id is missing from source or the
    // view has another type.
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.oldeUserImg = Utils.findRequiredViewAsType(source, R.id.olde_user_img, "field 'oldeUserImg'", CircleImageView.class);
    target.oldUserName = Utils.findRequiredViewAsType(source, R.id.old_user_name, "field 'oldUserName'", TextView.class);
    target.oldHelloText = Utils.findRequiredViewAsType(source, R.id.old_hello_text, "field 'oldHelloText'", TextView.class);
    target.oldeUserPassword = Utils.findRequiredViewAsType(source, R.id.old_user_password, "field 'oldeUserPassword'", EditText.class);
    target.loginConfirm = Utils.findRequiredViewAsType(source, R.id.login_confirm, "field 'loginConfirm'", Button.class);
    // This view is looked up first and cast afterwards because it fills a field and also receives
    // the click listener.
    view = Utils.findRequiredView(source, R.id.old_cancle, "field 'oldCancle' and method 'onClick'");
    target.oldCancle = Utils.castView(view, R.id.old_cancle, "field 'oldCancle'", TextView.class);
    view2131231071 = view;
    // The debouncing listener ignores clicks that arrive before the previous click is re-enabled,
    // so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.old_forget, "field 'oldForget' and method 'onClick'");
    target.oldForget = Utils.castView(view, R.id.old_forget, "field 'oldForget'", TextView.class);
    view2131231072 = view;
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
    // A second unbind finds target already null and throws.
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
    target.oldHelloText = null;
    target.oldeUserPassword = null;
    target.loginConfirm = null;
    target.oldCancle = null;
    target.oldForget = null;

    // Removing the listeners means the views no longer hold a reference back to the fragment.
    view2131231071.setOnClickListener(null);
    view2131231071 = null;
    view2131231072.setOnClickListener(null);
    view2131231072 = null;

    this.target = null;
  }
}
