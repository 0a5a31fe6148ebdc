/*
 * Connects HomniWakeFragment's view fields to its inflated layout and routes clicks on eight of
 * those views to the fragment's onClick(View). Plain fields are found and cast in one step. Each
 * clickable view is first looked up as a View, cast into its field, kept in a private field, and
 * given a debouncing click listener. unbind reverses both steps: it nulls every fragment field,
 * removes the eight listeners through the kept references, and drops the target, after which a
 * further call throws.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;
import fr.landato.sleep.customview.SlidingSeekBar;

public class HomniWakeFragment_ViewBinding<T extends HomniWakeFragment> implements Unbinder {
  protected T target;

  /**
   * References to the eight clickable views, kept so that unbind can remove their listeners after
   * the fragment's own fields have been nulled.
   */
  private View wakeAlarmLayoutView;
  private View wakeClockSwitchView;
  private View wakeClockTextView;
  private View wakeLightLayoutView;
  private View fallSoundLayoutView;
  private View fallSoundSwitchView;
  private View contentConfirmView;
  private View wakeSoundDownView;

  @UiThread
  public HomniWakeFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.awakeWwitchText = Utils.findRequiredViewAsType(source, R.id.awake_switch_text, "field 'awakeWwitchText'", TextView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.wakeAlarmDown = Utils.findRequiredViewAsType(source, R.id.wake_alarm_down, "field 'wakeAlarmDown'", ImageView.class);
    // One View variable is reused for each clickable view: it is found, cast into its field,
    // saved, then given a listener.
    View view;
    // The description names both the field and the onClick method, so an error for a missing id
    // reports both uses of that view.
    view = Utils.findRequiredView(source, R.id.wake_alarm_layout, "field 'wakeAlarmLayout' and method 'onClick'");
    target.wakeAlarmLayout = Utils.castView(view, R.id.wake_alarm_layout, "field 'wakeAlarmLayout'", LinearLayout.class);
    wakeAlarmLayoutView = view;
    // DebouncingOnClickListener ignores further clicks, on this view or any other such view, until
    // the main thread has finished handling the current one, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every clickable view calls the same onClick, which has to tell them apart by the id of
        // p0.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wake_clock_switch, "field 'wakeClockSwitch' and method 'onClick'");
    target.wakeClockSwitch = Utils.castView(view, R.id.wake_clock_switch, "field 'wakeClockSwitch'", ImageView.class);
    wakeClockSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.wake_clock_text, "field 'wakeClockText' and method 'onClick'");
    target.wakeClockText = Utils.castView(view, R.id.wake_clock_text, "field 'wakeClockText'", TextView.class);
    wakeClockTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This content layout and the seek bars, spinner and list bound below get no listener; the
    // fragment itself must handle any input on them.
    target.awakeAlarmContentLayout = Utils.findRequiredViewAsType(source, R.id.awake_alarm_content_layout, "field 'awakeAlarmContentLayout'", LinearLayout.class);
    target.fallLightDown = Utils.findRequiredViewAsType(source, R.id.fall_light_down, "field 'fallLightDown'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.wake_light_layout, "field 'wakeLightLayout' and method 'onClick'");
    target.wakeLightLayout = Utils.castView(view, R.id.wake_light_layout, "field 'wakeLightLayout'", LinearLayout.class);
    wakeLightLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.fallSleepSlidingseekbar = Utils.findRequiredViewAsType(source, R.id.fall_sleep_slidingseekbar, "field 'fallSleepSlidingseekbar'", SlidingSeekBar.class);
    target.fallLightSeekbar = Utils.findRequiredViewAsType(source, R.id.fall_light_seekbar, "field 'fallLightSeekbar'", SeekBar.class);
    target.awakeLightContentLayout = Utils.findRequiredViewAsType(source, R.id.awake_light_content_layout, "field 'awakeLightContentLayout'", LinearLayout.class);
    target.fallWithsoundDown = Utils.findRequiredViewAsType(source, R.id.fall_withsound_down, "field 'fallWithsoundDown'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fall_sound_layout, "field 'fallSoundLayout' and method 'onClick'");
    target.fallSoundLayout = Utils.castView(view, R.id.fall_sound_layout, "field 'fallSoundLayout'", LinearLayout.class);
    fallSoundLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fall_sound_switch, "field 'fallSoundSwitch' and method 'onClick'");
    target.fallSoundSwitch = Utils.castView(view, R.id.fall_sound_switch, "field 'fallSoundSwitch'", ImageView.class);
    fallSoundSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.fallSoundSpinner = Utils.findRequiredViewAsType(source, R.id.fall_sound_spinner, "field 'fallSoundSpinner'", Spinner.class);
    target.fallSoundSeekbar = Utils.findRequiredViewAsType(source, R.id.fall_sound_seekbar, "field 'fallSoundSeekbar'", SeekBar.class);
    target.fallSoundContentLayout = Utils.findRequiredViewAsType(source, R.id.fall_sound_content_layout, "field 'fallSoundContentLayout'", LinearLayout.class);
    target.fallLightContentLayout = Utils.findRequiredViewAsType(source, R.id.fall_light_content_layout, "field 'fallLightContentLayout'", LinearLayout.class);
    // contentConfirm is the only Button among the clickable views.
    view = Utils.findRequiredView(source, R.id.content_confirm, "field 'contentConfirm' and method 'onClick'");
    target.contentConfirm = Utils.castView(view, R.id.content_confirm, "field 'contentConfirm'", Button.class);
    contentConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // wakeSoundDown is clickable, while the other arrow images (wakeAlarmDown, fallLightDown and
    // fallWithsoundDown) are bound without a listener.
    view = Utils.findRequiredView(source, R.id.wake_sound_down, "field 'wakeSoundDown' and method 'onClick'");
    target.wakeSoundDown = Utils.castView(view, R.id.wake_sound_down, "field 'wakeSoundDown'", ImageView.class);
    wakeSoundDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.soundSwitchText = Utils.findRequiredViewAsType(source, R.id.sound_switch_text, "field 'soundSwitchText'", TextView.class);
    target.wakeList = Utils.findRequiredViewAsType(source, R.id.wake_list, "field 'wakeList'", RecyclerView.class);
  }

  /**
   * The fragment fields are cleared first. The listeners are then removed through the private
   * references, which stay valid after the fragment's fields are null.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commonTitleBack = null;
    target.commonUpTitle = null;
    target.awakeWwitchText = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitlePerson = null;
    target.commonTitleFlag = null;
    target.commonTitleContent = null;
    target.wakeAlarmDown = null;
    target.wakeAlarmLayout = null;
    target.wakeClockSwitch = null;
    target.wakeClockText = null;
    target.awakeAlarmContentLayout = null;
    target.fallLightDown = null;
    target.wakeLightLayout = null;
    target.fallSleepSlidingseekbar = null;
    target.fallLightSeekbar = null;
    target.awakeLightContentLayout = null;
    target.fallWithsoundDown = null;
    target.fallSoundLayout = null;
    target.fallSoundSwitch = null;
    target.fallSoundSpinner = null;
    target.fallSoundSeekbar = null;
    target.fallSoundContentLayout = null;
    target.fallLightContentLayout = null;
    target.contentConfirm = null;
    target.wakeSoundDown = null;
    target.soundSwitchText = null;
    target.wakeList = null;

    // Removing each listener drops the anonymous object that holds target, so the views no longer
    // keep the fragment reachable through it.
    wakeAlarmLayoutView.setOnClickListener(null);
    wakeAlarmLayoutView = null;
    wakeClockSwitchView.setOnClickListener(null);
    wakeClockSwitchView = null;
    wakeClockTextView.setOnClickListener(null);
    wakeClockTextView = null;
    wakeLightLayoutView.setOnClickListener(null);
    wakeLightLayoutView = null;
    fallSoundLayoutView.setOnClickListener(null);
    fallSoundLayoutView = null;
    fallSoundSwitchView.setOnClickListener(null);
    fallSoundSwitchView = null;
    contentConfirmView.setOnClickListener(null);
    contentConfirmView = null;
    wakeSoundDownView.setOnClickListener(null);
    wakeSoundDownView = null;

    // With target null, a second unbind throws IllegalStateException at the check at the top.
    this.target = null;
  }
}
