/*
 * Binds ControlColorFragment's layout views to its fields and routes taps on the reset and switch
 * icons to its onClick(View), which tells them apart by id. The constructor finds each view under
 * the given root and casts it, throwing if an id is missing or has the wrong type. unbind clears
 * every field and detaches both listeners, and it may run only once.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;
import fr.landato.sleep.customview.ColorPickView;

public class ControlColorFragment_ViewBinding<T extends ControlColorFragment> implements Unbinder {
  protected T target;

  /**
   * The two clickable views are kept so unbind can remove their listeners.
   */
  private View contorlResetView;

  private View contorlSwitchView;

  @UiThread
  public ControlColorFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.controlBrightnessSeekbar = Utils.findRequiredViewAsType(source, R.id.control_brightness_seekbar, "field 'controlBrightnessSeekbar'", SeekBar.class);
    target.controlColorPicker = Utils.findRequiredViewAsType(source, R.id.control_color_picker, "field 'controlColorPicker'", ColorPickView.class);
    target.titleBackLayout = Utils.findRequiredViewAsType(source, R.id.title_back_layout, "field 'titleBackLayout'", RelativeLayout.class);
    // Found as a plain View first, so one reference serves the typed field, the stored copy and
    // the listener.
    view = Utils.findRequiredView(source, R.id.contorl_reset, "field 'contorlReset' and method 'onClick'");
    target.contorlReset = Utils.castView(view, R.id.contorl_reset, "field 'contorlReset'", ImageView.class);
    contorlResetView = view;
    // Debouncing drops rapid repeat taps; the tapped view p0 is passed on so onClick can switch on
    // its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.colorLayout = Utils.findRequiredViewAsType(source, R.id.color_layout, "field 'colorLayout'", RelativeLayout.class);
    // The same local is reused; contorlResetView already holds the reset view, so reassigning it
    // loses nothing.
    view = Utils.findRequiredView(source, R.id.contorl_switch, "field 'contorlSwitch' and method 'onClick'");
    target.contorlSwitch = Utils.castView(view, R.id.contorl_switch, "field 'contorlSwitch'", ImageView.class);
    contorlSwitchView = view;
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
    // Fails on a second call instead of dereferencing cleared views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commonTitleBack = null;
    target.commonUpTitle = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitlePerson = null;
    target.commonTitleFlag = null;
    target.commonTitleContent = null;
    target.controlBrightnessSeekbar = null;
    target.controlColorPicker = null;
    target.titleBackLayout = null;
    target.contorlReset = null;
    target.colorLayout = null;
    target.contorlSwitch = null;

    // Detaching matters because each listener captures target and would keep the fragment
    // reachable from its view.
    contorlResetView.setOnClickListener(null);
    contorlResetView = null;
    contorlSwitchView.setOnClickListener(null);
    contorlSwitchView = null;

    // Clearing target last is what makes the check above reject a later call.
    this.target = null;
  }
}
