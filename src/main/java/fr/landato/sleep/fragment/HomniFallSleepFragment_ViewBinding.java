/*
 * Binds views from a fragment's layout into fields of the target fragment and sends clicks on
 * seven of them to the fragment's one onClick method. The constructor finds each view by resource
 * id under the source view and casts it to the field's type. For each clickable view it also
 * attaches a DebouncingOnClickListener and keeps the view in a private field. unbind is meant to
 * be called once after construction: it nulls every bound field on the target, removes the seven
 * listeners through the kept views, and clears the target so a second call throws.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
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

/**
 * The bound on T gives the constructor access to the fragment's view fields and its onClick
 * method, and lets subclasses of the fragment be bound too.
 */
public class HomniFallSleepFragment_ViewBinding<T extends HomniFallSleepFragment> implements Unbinder {
  /**
   * The fragment is held here until unbind, where null marks the bindings as cleared.
   */
  protected T target;

  /**
   * Each of the seven view fields keeps one clickable view, here fall_light_layout, so unbind can
   * detach its listener after the target's own field has been nulled.
   */
  private View view2131230928;

  private View view2131230933;

  private View view2131230936;

  private View view2131230838;

  private View view2131230927;

  private View view2131230924;

  private View view2131230932;

  @UiThread
  public HomniFallSleepFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // The untyped view is reused for each click-bound id, because the listener and the kept field
    // need it separately from the cast result.
    View view;
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.fallLightDown = Utils.findRequiredViewAsType(source, R.id.fall_light_down, "field 'fallLightDown'", ImageView.class);
    // The description names both the field and the method, so a lookup failure reports every
    // binding that depends on this id.
    view = Utils.findRequiredView(source, R.id.fall_light_layout, "field 'fallLightLayout' and method 'onClick'");
    target.fallLightLayout = Utils.castView(view, R.id.fall_light_layout, "field 'fallLightLayout'", LinearLayout.class);
    view2131230928 = view;
    // The debouncing listener drops a click that arrives while an earlier one is still pending, so
    // a fast double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Every listener passes the clicked view to the same onClick, so the fragment must branch
        // on p0's id. The captured parameter is used here, not this.target.
        target.onClick(p0);
      }
    });
    target.fallSleepSlidingseekbar = Utils.findRequiredViewAsType(source, R.id.fall_sleep_slidingseekbar, "field 'fallSleepSlidingseekbar'", SlidingSeekBar.class);
    target.fallLightSeekbar = Utils.findRequiredViewAsType(source, R.id.fall_light_seekbar, "field 'fallLightSeekbar'", SeekBar.class);
    target.fallLightContentLayout = Utils.findRequiredViewAsType(source, R.id.fall_light_content_layout, "field 'fallLightContentLayout'", LinearLayout.class);
    target.fallWithsoundDown = Utils.findRequiredViewAsType(source, R.id.fall_withsound_down, "field 'fallWithsoundDown'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fall_sound_layout, "field 'fallSoundLayout' and method 'onClick'");
    target.fallSoundLayout = Utils.castView(view, R.id.fall_sound_layout, "field 'fallSoundLayout'", LinearLayout.class);
    view2131230933 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // An ImageView is made clickable here, as the switch for sound.
    view = Utils.findRequiredView(source, R.id.fall_sound_switch, "field 'fallSoundSwitch' and method 'onClick'");
    target.fallSoundSwitch = Utils.castView(view, R.id.fall_sound_switch, "field 'fallSoundSwitch'", ImageView.class);
    view2131230936 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.fallSoundSpinner = Utils.findRequiredViewAsType(source, R.id.fall_sound_spinner, "field 'fallSoundSpinner'", Spinner.class);
    target.fallSoundSeekbar = Utils.findRequiredViewAsType(source, R.id.fall_sound_seekbar, "field 'fallSoundSeekbar'", SeekBar.class);
    target.fallSoundContentLayout = Utils.findRequiredViewAsType(source, R.id.fall_sound_content_layout, "field 'fallSoundContentLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.content_confirm, "field 'contentConfirm' and method 'onClick'");
    target.contentConfirm = Utils.castView(view, R.id.content_confirm, "field 'contentConfirm'", Button.class);
    view2131230838 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fall_light_fade, "field 'fallLightFade' and method 'onClick'");
    target.fallLightFade = Utils.castView(view, R.id.fall_light_fade, "field 'fallLightFade'", Button.class);
    view2131230927 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fall_light_cardiac, "field 'fallLightCardiac' and method 'onClick'");
    target.fallLightCardiac = Utils.castView(view, R.id.fall_light_cardiac, "field 'fallLightCardiac'", Button.class);
    view2131230924 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fall_sound_down, "field 'fallSoundDown' and method 'onClick'");
    target.fallSoundDown = Utils.castView(view, R.id.fall_sound_down, "field 'fallSoundDown'", ImageView.class);
    view2131230932 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The last binding has no listener, so it has no kept view field.
    target.soundSwitchText = Utils.findRequiredViewAsType(source, R.id.sound_switch_text, "field 'soundSwitchText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is copied to a local so the null check and the clearing below work on the same
    // reference.
    T target = this.target;
    // A second unbind, or one after clearing, fails here before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every view field stops the fragment from holding on to the views after unbinding.
    target.commonTitleBack = null;
    target.commonUpTitle = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitlePerson = null;
    target.commonTitleFlag = null;
    target.commonTitleContent = null;
    target.fallLightDown = null;
    target.fallLightLayout = null;
    target.fallSleepSlidingseekbar = null;
    target.fallLightSeekbar = null;
    target.fallLightContentLayout = null;
    target.fallWithsoundDown = null;
    target.fallSoundLayout = null;
    target.fallSoundSwitch = null;
    target.fallSoundSpinner = null;
    target.fallSoundSeekbar = null;
    target.fallSoundContentLayout = null;
    target.contentConfirm = null;
    target.fallLightFade = null;
    target.fallLightCardiac = null;
    target.fallSoundDown = null;
    target.soundSwitchText = null;

    // Listeners are removed through the kept view fields, not through the target's fields, because
    // those were already nulled above.
    view2131230928.setOnClickListener(null);
    view2131230928 = null;
    view2131230933.setOnClickListener(null);
    view2131230933 = null;
    view2131230936.setOnClickListener(null);
    view2131230936 = null;
    view2131230838.setOnClickListener(null);
    view2131230838 = null;
    view2131230927.setOnClickListener(null);
    view2131230927 = null;
    view2131230924.setOnClickListener(null);
    view2131230924 = null;
    view2131230932.setOnClickListener(null);
    view2131230932 = null;

    // The target is cleared last, so the guard above throws on any later call.
    this.target = null;
  }
}
