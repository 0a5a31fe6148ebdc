/*
 * Connects AdddeviceFragment's annotated view fields to views in its inflated layout and clears
 * them again on unbind. The constructor looks up each id in source. findRequiredViewAsType throws,
 * naming the field, if a view is missing or has another type, so the layout must contain every id
 * listed. unbind nulls every field and then the target, so only the first call succeeds.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

public class AdddeviceFragment_ViewBinding<T extends AdddeviceFragment> implements Unbinder {
  protected T target;

  @UiThread
  public AdddeviceFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.devicetypeList = Utils.findRequiredViewAsType(source, R.id.devicetype_list, "field 'devicetypeList'", RecyclerView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.discoverBtn = Utils.findRequiredViewAsType(source, R.id.discover_btn, "field 'discoverBtn'", Button.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind call ends here, since the target reference was dropped by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commonTitleBack = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitleContent = null;
    target.devicetypeList = null;
    target.commonUpTitle = null;
    target.commonTitlePerson = null;
    target.commonTitleFlag = null;
    target.discoverBtn = null;
    target.button = null;

    // Dropping the target here is what makes the check above reject any later call.
    this.target = null;
  }
}
