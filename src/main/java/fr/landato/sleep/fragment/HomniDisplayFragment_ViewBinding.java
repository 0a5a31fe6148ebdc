/*
 * Looks up every view the fragment needs in its inflated layout, assigns each one to the matching
 * fragment field, and sends clicks on nine of them to the fragment's single onClick. The
 * constructor must run once, after the layout is inflated and before the fields are used. unbind
 * must run once when the views go away; afterwards the fragment's view fields are null and the
 * nine clickable views have no listener.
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

/**
 * Binds the views of HomniDisplayFragment (layout homni_display_setting_fragment) into its fields.
 * Clicks go to its onClick through DebouncingOnClickListener.
 * Written in the form of the generated bindings; unbind clears what the constructor sets.
 */
public class HomniDisplayFragment_ViewBinding<T extends HomniDisplayFragment> implements Unbinder {
  /**
   * Kept so that unbind can null the fragment's fields; unbind sets it to null at the end, which
   * marks this binding as spent.
   */
  protected T target;

  /**
   * The nine clickable views are stored here, apart from the fragment fields, so unbind can still
   * remove their listeners after it has nulled the fragment's copies.
   */
  private View dispalySettingLayoutView;

  private View dispalySettingTempView;

  private View dispalySettingTempHumView;

  private View dispalySettingHourView;

  private View dispalySetting12View;

  private View dispalySetting24View;

  private View dispalySettingNoView;

  private View dispalySettingOffView;

  private View contentConfirmView;

  /**
   * source must be the root of the inflated layout; every lookup searches under it by id.
   */
  @UiThread
  public HomniDisplayFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the quoted field when the id is missing or
    // the view is of another class. A layout change therefore fails at bind time instead of
    // leaving a null field to fail later.
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    // A clickable view takes two steps: findRequiredView fetches the view once, castView checks
    // its type for the field, and the same object is then saved and given a listener.
    view = Utils.findRequiredView(source, R.id.dispaly_setting_layout, "field 'dispalySettingLayout' and method 'onClick'");
    target.dispalySettingLayout = Utils.castView(view, R.id.dispaly_setting_layout, "field 'dispalySettingLayout'", LinearLayout.class);
    dispalySettingLayoutView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run its posted
    // reset, so a quick double tap reaches onClick once. The clicked view is passed on so one
    // onClick can serve all nine views.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dispaly_setting_temp, "field 'dispalySettingTemp' and method 'onClick'");
    target.dispalySettingTemp = Utils.castView(view, R.id.dispaly_setting_temp, "field 'dispalySettingTemp'", Button.class);
    dispalySettingTempView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dispaly_setting_temp_hum, "field 'dispalySettingTempHum' and method 'onClick'");
    target.dispalySettingTempHum = Utils.castView(view, R.id.dispaly_setting_temp_hum, "field 'dispalySettingTempHum'", Button.class);
    dispalySettingTempHumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dispaly_setting_hour, "field 'dispalySettingHour' and method 'onClick'");
    target.dispalySettingHour = Utils.castView(view, R.id.dispaly_setting_hour, "field 'dispalySettingHour'", Button.class);
    dispalySettingHourView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // fallLightDown and the content layout get no listener, so they need no saved view and no
    // cleanup beyond nulling the field.
    target.fallLightDown = Utils.findRequiredViewAsType(source, R.id.fall_light_down, "field 'fallLightDown'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.dispaly_setting_12, "field 'dispalySetting12' and method 'onClick'");
    target.dispalySetting12 = Utils.castView(view, R.id.dispaly_setting_12, "field 'dispalySetting12'", Button.class);
    dispalySetting12View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dispaly_setting_24, "field 'dispalySetting24' and method 'onClick'");
    target.dispalySetting24 = Utils.castView(view, R.id.dispaly_setting_24, "field 'dispalySetting24'", Button.class);
    dispalySetting24View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dispaly_setting_no, "field 'dispalySettingNo' and method 'onClick'");
    target.dispalySettingNo = Utils.castView(view, R.id.dispaly_setting_no, "field 'dispalySettingNo'", Button.class);
    dispalySettingNoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.dispaly_setting_off, "field 'dispalySettingOff' and method 'onClick'");
    target.dispalySettingOff = Utils.castView(view, R.id.dispaly_setting_off, "field 'dispalySettingOff'", Button.class);
    dispalySettingOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.content_confirm, "field 'contentConfirm' and method 'onClick'");
    target.contentConfirm = Utils.castView(view, R.id.content_confirm, "field 'contentConfirm'", Button.class);
    contentConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.dispalySettingContentLayout = Utils.findRequiredViewAsType(source, R.id.dispaly_setting_content_layout, "field 'dispalySettingContentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call, or a call after the target was cleared, throws instead of running twice. The
    // target is copied to a local first so the fields can be cleared through it while this.target
    // is reset last.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fragment's view fields lets the discarded view tree be collected while the
    // fragment object lives on.
    target.commonTitleBack = null;
    target.commonTitleMeun = null;
    target.commonTitlePerson = null;
    target.commonTitleFlag = null;
    target.commonTitleName = null;
    target.commonUpTitle = null;
    target.commonTitleContent = null;
    target.dispalySettingLayout = null;
    target.dispalySettingTemp = null;
    target.dispalySettingTempHum = null;
    target.dispalySettingHour = null;
    target.fallLightDown = null;
    target.dispalySetting12 = null;
    target.dispalySetting24 = null;
    target.dispalySettingNo = null;
    target.dispalySettingOff = null;
    target.contentConfirm = null;
    target.dispalySettingContentLayout = null;

    // Removing each listener drops the anonymous listener's reference to target; the saved view is
    // then forgotten too.
    dispalySettingLayoutView.setOnClickListener(null);
    dispalySettingLayoutView = null;
    dispalySettingTempView.setOnClickListener(null);
    dispalySettingTempView = null;
    dispalySettingTempHumView.setOnClickListener(null);
    dispalySettingTempHumView = null;
    dispalySettingHourView.setOnClickListener(null);
    dispalySettingHourView = null;
    dispalySetting12View.setOnClickListener(null);
    dispalySetting12View = null;
    dispalySetting24View.setOnClickListener(null);
    dispalySetting24View = null;
    dispalySettingNoView.setOnClickListener(null);
    dispalySettingNoView = null;
    dispalySettingOffView.setOnClickListener(null);
    dispalySettingOffView = null;
    contentConfirmView.setOnClickListener(null);
    contentConfirmView = null;

    // Once this is null, any later call to unbind hits the check at the top.
    this.target = null;
  }
}
