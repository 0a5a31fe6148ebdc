/*
 * Binds the views of the update screen to SettingUpdateFragment's annotated fields and clears them
 * again. The constructor looks up each id in the inflated source and assigns the view to the
 * target. unbind nulls the same fields and then the target, so each binding can be unbound only
 * once.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

public class SettingUpdateFragment_ViewBinding<T extends SettingUpdateFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value makes a later unbind throw
   * IllegalStateException.
   */
  protected T target;

  @UiThread
  public SettingUpdateFragment_ViewBinding(T target, View source) {
    this.target = target;

    // An id missing from source, or a view not of the listed class, raises an exception naming the
    // quoted field, so the fragment's layout must supply all twelve ids.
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
    target.deviceLayout = Utils.findRequiredViewAsType(source, R.id.device_layout, "field 'deviceLayout'", LinearLayout.class);
    target.settingLoading = Utils.findRequiredViewAsType(source, R.id.setting_loading, "field 'settingLoading'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields lets the fragment outlive its view without holding on to it; code that
    // runs after this must not touch these fields.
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
    target.deviceLayout = null;
    target.settingLoading = null;

    this.target = null;
  }
}
