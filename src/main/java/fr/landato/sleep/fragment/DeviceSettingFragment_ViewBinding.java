/*
 * Binds the views of a device settings screen into the fields of a DeviceSettingFragment or a
 * subclass of it. The constructor looks up each view by id in the given root view and casts it to
 * its field's type. unbind later clears every field and the stored target. The calls must come in
 * that order, and a second unbind throws.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

public class DeviceSettingFragment_ViewBinding<T extends DeviceSettingFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value is how unbind detects that it has
   * already run.
   */
  protected T target;

  @UiThread
  public DeviceSettingFragment_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if source has no view with this id or the view is not of the
    // given class. The quoted field name appears in that error message.
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.deviceImg = Utils.findRequiredViewAsType(source, R.id.device_img, "field 'deviceImg'", ImageView.class);
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", ImageView.class);
    target.deviceExplain = Utils.findRequiredViewAsType(source, R.id.device_explain, "field 'deviceExplain'", TextView.class);
    target.deviceSettingList = Utils.findRequiredViewAsType(source, R.id.device_setting_list, "field 'deviceSettingList'", RecyclerView.class);
    target.deviceSettingDelete = Utils.findRequiredViewAsType(source, R.id.device_setting_delete, "field 'deviceSettingDelete'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails fast here instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commonTitleBack = null;
    target.commonUpTitle = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitlePerson = null;
    target.commonTitleFlag = null;
    target.commonTitleContent = null;
    target.deviceImg = null;
    target.deviceName = null;
    target.deviceExplain = null;
    target.deviceSettingList = null;
    target.deviceSettingDelete = null;

    // Dropping the reference lets the fragment be collected, and it makes the check above trip on
    // any later unbind.
    this.target = null;
  }
}
