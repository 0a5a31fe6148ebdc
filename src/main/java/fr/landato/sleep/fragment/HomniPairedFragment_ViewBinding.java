/*
 * Looks up every view that HomniPairedFragment needs inside a root view and assigns each one to
 * the matching fragment field. It also routes clicks on the setting and cancel buttons to the
 * fragment's onClick, using DebouncingOnClickListener. The constructor does all of this binding in
 * one pass. unbind undoes it: it nulls the fields, removes both listeners and drops the fragment
 * reference, so calling unbind a second time throws.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

public class HomniPairedFragment_ViewBinding<T extends HomniPairedFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled in; unbind sets it to null, and that null is how a later
   * unbind call knows the binding is already cleared.
   */
  protected T target;

  /**
   * The setting button view, kept here so unbind can still remove its listener after the
   * fragment's field has been nulled.
   */
  private View view2131231135;

  /**
   * The cancel button view, kept for the same reason as the setting button.
   */
  private View view2131230789;

  @UiThread
  public HomniPairedFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.stupeNo = Utils.findRequiredViewAsType(source, R.id.stupe_no, "field 'stupeNo'", TextView.class);
    target.stupeContext = Utils.findRequiredViewAsType(source, R.id.stupe_context, "field 'stupeContext'", TextView.class);
    target.stupeError = Utils.findRequiredViewAsType(source, R.id.stupe_error, "field 'stupeError'", TextView.class);
    target.contentImage = Utils.findRequiredViewAsType(source, R.id.content_image, "field 'contentImage'", ImageView.class);
    target.deviceLayout = Utils.findRequiredViewAsType(source, R.id.device_layout, "field 'deviceLayout'", LinearLayout.class);
    // Looked up as a plain View first, so the same object can be cast into the fragment field and
    // also be given the click listener.
    view = Utils.findRequiredView(source, R.id.setting_btn, "field 'settingBtn' and method 'onClick'");
    target.settingBtn = Utils.castView(view, R.id.setting_btn, "field 'settingBtn'", Button.class);
    view2131231135 = view;
    // The debouncing listener ignores a click that comes too soon after one it already handled.
    // Both buttons call the same onClick, which must tell them apart by the view passed in.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = Utils.castView(view, R.id.cancel_btn, "field 'cancelBtn'", Button.class);
    view2131230789 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the bindings made by the constructor; subclasses overriding this must call it.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The first call nulls target, so any later call stops here instead of touching views that
    // were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commonTitleBack = null;
    target.commonUpTitle = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitlePerson = null;
    target.commonTitleFlag = null;
    target.commonTitleContent = null;
    target.stupeNo = null;
    target.stupeContext = null;
    target.stupeError = null;
    target.contentImage = null;
    target.deviceLayout = null;
    target.settingBtn = null;
    target.cancelBtn = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // classes, which capture target.
    view2131231135.setOnClickListener(null);
    view2131231135 = null;
    view2131230789.setOnClickListener(null);
    view2131230789 = null;

    this.target = null;
  }
}
