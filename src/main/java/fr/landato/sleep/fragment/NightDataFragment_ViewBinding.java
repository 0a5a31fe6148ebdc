/*
 * Wires the views of a NightDataFragment layout into the fragment's fields and sends taps on eight
 * of them to the fragment's single onClick method. The constructor looks up every view by resource
 * id in the given root, casts it to the field's declared type and assigns it. Clickable views are
 * also kept in this binder's own fields so their listeners can be detached later. unbind reverses
 * this by nulling the fragment's view fields, removing those listeners and dropping the target,
 * and it may run only once per binder.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;
import fr.landato.sleep.customview.AnimationCirPre;
import fr.landato.sleep.customview.LineChart;
import fr.landato.sleep.customview.MultiColorLineChart;

/**
 * The type parameter lets one binder serve NightDataFragment or any subclass, since every
 * assignment goes through fields and the onClick method declared on T.
 */
public class NightDataFragment_ViewBinding<T extends NightDataFragment> implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value here is how unbind detects a second
   * call.
   */
  protected T target;

  /**
   * Kept only so unbind can remove the click listener, independently of the fragment's own
   * analyseLeft field, which unbind nulls separately.
   */
  private View analyseLeftView;

  private View analyseRightView;

  private View nightDataTempView;

  private View nightDataSoundView;

  private View nightDataBrightView;

  private View nightDataHumiView;

  private View nightAwakeShareView;

  private View nightDataCycleView;

  /**
   * Must run on the main thread, after the layout holding every listed id has been inflated into
   * source. Each lookup throws IllegalStateException if the id is absent or the view is not of the
   * requested class, and the quoted description is what that message names. A layout change that
   * drops or retypes a view therefore fails here instead of leaving a null field.
   */
  @UiThread
  public NightDataFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Clickable views take two steps, an untyped lookup and then a cast, because the same View
    // object is needed both for the typed field and for attaching the listener.
    view = Utils.findRequiredView(source, R.id.analyse_left, "field 'analyseLeft' and method 'onClick'");
    target.analyseLeft = Utils.castView(view, R.id.analyse_left, "field 'analyseLeft'", ImageView.class);
    analyseLeftView = view;
    // DebouncingOnClickListener ignores a tap, on this or any other debounced view, that arrives
    // before the main thread re-enables it after the previous one, so a quick double tap reaches
    // onClick once. The tapped view is passed through, and the fragment tells the buttons apart by
    // view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.analyse_right, "field 'analyseRight' and method 'onClick'");
    target.analyseRight = Utils.castView(view, R.id.analyse_right, "field 'analyseRight'", ImageView.class);
    analyseRightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views without a listener need no stored reference, so lookup and cast happen in one call.
    // The class named last must be the class the layout declares, or a superclass of it.
    target.nightDataCirpre = Utils.findRequiredViewAsType(source, R.id.night_data_cirpre, "field 'nightDataCirpre'", AnimationCirPre.class);
    target.nightAwakeTime = Utils.findRequiredViewAsType(source, R.id.night_awake_time, "field 'nightAwakeTime'", TextView.class);
    target.nightAwakeNumber = Utils.findRequiredViewAsType(source, R.id.night_awake_number, "field 'nightAwakeNumber'", TextView.class);
    target.nightLightTime = Utils.findRequiredViewAsType(source, R.id.night_light_time, "field 'nightLightTime'", TextView.class);
    target.nightLightNumber = Utils.findRequiredViewAsType(source, R.id.night_light_number, "field 'nightLightNumber'", TextView.class);
    target.nightMidTime = Utils.findRequiredViewAsType(source, R.id.night_mid_time, "field 'nightMidTime'", TextView.class);
    target.nightMidNumber = Utils.findRequiredViewAsType(source, R.id.night_mid_number, "field 'nightMidNumber'", TextView.class);
    target.nightDeepTime = Utils.findRequiredViewAsType(source, R.id.night_deep_time, "field 'nightDeepTime'", TextView.class);
    target.nightDeepNumber = Utils.findRequiredViewAsType(source, R.id.night_deep_number, "field 'nightDeepNumber'", TextView.class);
    target.nightBedTime = Utils.findRequiredViewAsType(source, R.id.night_bed_time, "field 'nightBedTime'", TextView.class);
    target.nightTotalTime = Utils.findRequiredViewAsType(source, R.id.night_total_time, "field 'nightTotalTime'", TextView.class);
    target.nightWakeTime = Utils.findRequiredViewAsType(source, R.id.night_wake_time, "field 'nightWakeTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.night_data_temp, "field 'nightDataTemp' and method 'onClick'");
    target.nightDataTemp = Utils.castView(view, R.id.night_data_temp, "field 'nightDataTemp'", Button.class);
    nightDataTempView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.night_data_sound, "field 'nightDataSound' and method 'onClick'");
    target.nightDataSound = Utils.castView(view, R.id.night_data_sound, "field 'nightDataSound'", Button.class);
    nightDataSoundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.night_data_bright, "field 'nightDataBright' and method 'onClick'");
    target.nightDataBright = Utils.castView(view, R.id.night_data_bright, "field 'nightDataBright'", Button.class);
    nightDataBrightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.night_data_humi, "field 'nightDataHumi' and method 'onClick'");
    target.nightDataHumi = Utils.castView(view, R.id.night_data_humi, "field 'nightDataHumi'", Button.class);
    nightDataHumiView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // LineChart and MultiColorLineChart are the app's own view classes; if the layout declares a
    // different class for these ids, the cast fails and construction throws.
    target.nightDataMouve = Utils.findRequiredViewAsType(source, R.id.night_data_mouve, "field 'nightDataMouve'", LineChart.class);
    target.nightDataHeart = Utils.findRequiredViewAsType(source, R.id.night_data_heart, "field 'nightDataHeart'", LineChart.class);
    target.nightDataRespiratory = Utils.findRequiredViewAsType(source, R.id.night_data_respiratory, "field 'nightDataRespiratory'", LineChart.class);
    target.multiChart = Utils.findRequiredViewAsType(source, R.id.multiChart, "field 'multiChart'", MultiColorLineChart.class);
    view = Utils.findRequiredView(source, R.id.night_awake_share, "field 'nightAwakeShare' and method 'onClick'");
    target.nightAwakeShare = Utils.castView(view, R.id.night_awake_share, "field 'nightAwakeShare'", ImageView.class);
    nightAwakeShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The id spellings here must match the layout's, so changing a name in only one of the two
    // places makes the lookup throw.
    target.nightScollview = Utils.findRequiredViewAsType(source, R.id.night_scollview, "field 'nightScollview'", ScrollView.class);
    target.nigntTime = Utils.findRequiredViewAsType(source, R.id.nignt_time, "field 'nigntTime'", TextView.class);
    target.nigntTemp = Utils.findRequiredViewAsType(source, R.id.nignt_temp, "field 'nigntTemp'", TextView.class);
    target.nigntSound = Utils.findRequiredViewAsType(source, R.id.nignt_sound, "field 'nigntSound'", TextView.class);
    target.nigntBright = Utils.findRequiredViewAsType(source, R.id.nignt_bright, "field 'nigntBright'", TextView.class);
    target.nigntHumidity = Utils.findRequiredViewAsType(source, R.id.nignt_humidity, "field 'nigntHumidity'", TextView.class);
    target.sernorDataLayout = Utils.findRequiredViewAsType(source, R.id.sernor_data_layout, "field 'sernorDataLayout'", LinearLayout.class);
    target.nightWeekday = Utils.findRequiredViewAsType(source, R.id.night_weekday, "field 'nightWeekday'", TextView.class);
    target.nightDate = Utils.findRequiredViewAsType(source, R.id.night_date, "field 'nightDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.night_data_cycle, "field 'nightDataCycle' and method 'onClick'");
    target.nightDataCycle = Utils.castView(view, R.id.night_data_cycle, "field 'nightDataCycle'", Button.class);
    nightDataCycleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.nightNoData = Utils.findRequiredViewAsType(source, R.id.night_no_data, "field 'nightNoData'", TextView.class);
    target.nightBodyName = Utils.findRequiredViewAsType(source, R.id.night_body_name, "field 'nightBodyName'", TextView.class);
    target.nightHeartName = Utils.findRequiredViewAsType(source, R.id.night_heart_name, "field 'nightHeartName'", TextView.class);
    target.nightRespiratoryName = Utils.findRequiredViewAsType(source, R.id.night_respiratory_name, "field 'nightRespiratoryName'", TextView.class);
    target.environmentLayout = Utils.findRequiredViewAsType(source, R.id.environment_layout, "field 'environmentLayout'", LinearLayout.class);
    target.topLine = Utils.findRequiredViewAsType(source, R.id.night_top_line, "field 'topLine'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the field into a local so the null check and all following writes use one reference,
    // which stays usable after the field itself is cleared at the end.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.analyseLeft = null;
    target.analyseRight = null;
    target.nightDataCirpre = null;
    target.nightAwakeTime = null;
    target.nightAwakeNumber = null;
    target.nightLightTime = null;
    target.nightLightNumber = null;
    target.nightMidTime = null;
    target.nightMidNumber = null;
    target.nightDeepTime = null;
    target.nightDeepNumber = null;
    target.nightBedTime = null;
    target.nightTotalTime = null;
    target.nightWakeTime = null;
    target.nightDataTemp = null;
    target.nightDataSound = null;
    target.nightDataBright = null;
    target.nightDataHumi = null;
    target.nightDataMouve = null;
    target.nightDataHeart = null;
    target.nightDataRespiratory = null;
    target.multiChart = null;
    target.nightAwakeShare = null;
    target.nightScollview = null;
    target.nigntTime = null;
    target.nigntTemp = null;
    target.nigntSound = null;
    target.nigntBright = null;
    target.nigntHumidity = null;
    target.sernorDataLayout = null;
    target.nightWeekday = null;
    target.nightDate = null;
    target.nightDataCycle = null;
    target.nightNoData = null;
    target.nightBodyName = null;
    target.nightHeartName = null;
    target.nightRespiratoryName = null;
    target.environmentLayout = null;
    target.topLine = null;

    // Setting the listener to null detaches the anonymous listener that captured target. Without
    // this step, the views would keep calling into a fragment whose view fields are already null.
    analyseLeftView.setOnClickListener(null);
    analyseLeftView = null;
    analyseRightView.setOnClickListener(null);
    analyseRightView = null;
    nightDataTempView.setOnClickListener(null);
    nightDataTempView = null;
    nightDataSoundView.setOnClickListener(null);
    nightDataSoundView = null;
    nightDataBrightView.setOnClickListener(null);
    nightDataBrightView = null;
    nightDataHumiView.setOnClickListener(null);
    nightDataHumiView = null;
    nightAwakeShareView.setOnClickListener(null);
    nightAwakeShareView = null;
    nightDataCycleView.setOnClickListener(null);
    nightDataCycleView = null;

    // Clearing target last arms the check at the top, so a repeated unbind hits the
    // IllegalStateException.
    this.target = null;
  }
}
