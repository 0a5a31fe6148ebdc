/*
 * Connects the fragment's annotated fields to the views found by id in the inflated layout, and
 * gives the two arrow images debounced click listeners that forward to onViewClicked. The
 * constructor does all the binding at once. unbind reverses it by clearing every field, detaching
 * both listeners and dropping the target, after which a second unbind throws.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;
import fr.landato.sleep.customview.HistogramView;

public class WeekAnalyseFragment_ViewBinding<T extends WeekAnalyseFragment> implements Unbinder {
  protected T target;

  /**
   * Holds the left arrow view so unbind can detach its listener.
   */
  private View view2131230764;

  /**
   * Holds the right arrow view for the same reason.
   */
  private View view2131230767;

  @UiThread
  public WeekAnalyseFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails with the quoted field description if the id is missing from the
    // layout or the view has the wrong type, so a layout mismatch shows up at bind time.
    target.analyseNightHistogramview = Utils.findRequiredViewAsType(source, R.id.analyse_night_histogramview, "field 'analyseNightHistogramview'", HistogramView.class);
    target.nightSleepHour = Utils.findRequiredViewAsType(source, R.id.night_sleep_hour, "field 'nightSleepHour'", TextView.class);
    target.nightSleepMin = Utils.findRequiredViewAsType(source, R.id.night_sleep_min, "field 'nightSleepMin'", TextView.class);
    target.nightSleepTemp = Utils.findRequiredViewAsType(source, R.id.night_sleep_temp, "field 'nightSleepTemp'", TextView.class);
    target.nightSleepHumi = Utils.findRequiredViewAsType(source, R.id.night_sleep_humi, "field 'nightSleepHumi'", TextView.class);
    view = Utils.findRequiredView(source, R.id.analyse_left, "field 'analyseLeft' and method 'onViewClicked'");
    target.analyseLeft = Utils.castView(view, R.id.analyse_left, "field 'analyseLeft'", ImageView.class);
    view2131230764 = view;
    // The debouncing listener ignores a click that comes right after another, so a quick double
    // tap does not move two weeks at once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.nightDate = Utils.findRequiredViewAsType(source, R.id.night_date, "field 'nightDate'", TextView.class);
    view = Utils.findRequiredView(source, R.id.analyse_right, "field 'analyseRight' and method 'onViewClicked'");
    target.analyseRight = Utils.castView(view, R.id.analyse_right, "field 'analyseRight'", ImageView.class);
    view2131230767 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.analyseNightHistogramview = null;
    target.nightSleepHour = null;
    target.nightSleepMin = null;
    target.nightSleepTemp = null;
    target.nightSleepHumi = null;
    target.analyseLeft = null;
    target.nightDate = null;
    target.analyseRight = null;

    view2131230764.setOnClickListener(null);
    view2131230764 = null;
    view2131230767.setOnClickListener(null);
    view2131230767 = null;

    this.target = null;
  }
}
