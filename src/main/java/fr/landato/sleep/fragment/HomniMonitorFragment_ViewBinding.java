/*
 * Connects the fragment's annotated fields to views found by id in the given root view and sends
 * their clicks to the fragment. Four views get click listeners: the header row and both time views
 * call onClick(View), and the confirm button calls onClick(). Those four views are also kept in
 * fields so that unbind can remove their listeners. unbind then clears every bound field and the
 * target, and it throws if called a second time.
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

public class HomniMonitorFragment_ViewBinding<T extends HomniMonitorFragment> implements Unbinder {
  protected T target;

  private View view2131230928;

  private View view2131230952;

  private View view2131230951;

  private View view2131230838;

  /**
   * Each required lookup fails with an exception naming the field if its id is missing or the view
   * has the wrong type, so the layout must contain all fourteen ids.
   */
  @UiThread
  public HomniMonitorFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.fallLightDown = Utils.findRequiredViewAsType(source, R.id.fall_light_down, "field 'fallLightDown'", ImageView.class);
    // findRequiredView followed by castView is used where the view also needs a listener, so the
    // same View object is both stored and wired.
    view = Utils.findRequiredView(source, R.id.fall_light_layout, "field 'fallLightLayout' and method 'onClick'");
    target.fallLightLayout = Utils.castView(view, R.id.fall_light_layout, "field 'fallLightLayout'", LinearLayout.class);
    view2131230928 = view;
    // DebouncingOnClickListener ignores further clicks until the first has been handled, so one
    // tap reaches the fragment once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.homni_start_time, "field 'homniStartTime' and method 'onClick'");
    target.homniStartTime = Utils.castView(view, R.id.homni_start_time, "field 'homniStartTime'", TextView.class);
    view2131230952 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.homni_finish_time, "field 'homniFinishTime' and method 'onClick'");
    target.homniFinishTime = Utils.castView(view, R.id.homni_finish_time, "field 'homniFinishTime'", TextView.class);
    view2131230951 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.finishTimeLayout = Utils.findRequiredViewAsType(source, R.id.finish_time_layout, "field 'finishTimeLayout'", LinearLayout.class);
    // The confirm button goes to the no-argument onClick(), which runs the validation and upload.
    view = Utils.findRequiredView(source, R.id.content_confirm, "field 'contentConfirm' and method 'onClick'");
    target.contentConfirm = Utils.castView(view, R.id.content_confirm, "field 'contentConfirm'", Button.class);
    view2131230838 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.monitoringContentLayout = Utils.findRequiredViewAsType(source, R.id.monitoring_content_layout, "field 'monitoringContentLayout'", LinearLayout.class);
  }

  /**
   * After this runs the fragment holds no view references; any override must call this method.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commonTitleBack = null;
    target.commonUpTitle = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitlePerson = null;
    target.commonTitleFlag = null;
    target.commonTitleContent = null;
    target.fallLightDown = null;
    target.fallLightLayout = null;
    target.homniStartTime = null;
    target.homniFinishTime = null;
    target.finishTimeLayout = null;
    target.contentConfirm = null;
    target.monitoringContentLayout = null;

    // Listeners are removed before the view references are dropped, so the views no longer point
    // back at the fragment.
    view2131230928.setOnClickListener(null);
    view2131230928 = null;
    view2131230952.setOnClickListener(null);
    view2131230952 = null;
    view2131230951.setOnClickListener(null);
    view2131230951 = null;
    view2131230838.setOnClickListener(null);
    view2131230838 = null;

    this.target = null;
  }
}
