/*
 * Fills the analysis fragment's fields with views found by id under the given root view. The four
 * tab and arrow controls are wired to the fragment's single onClick method. unbind reverses this:
 * it nulls the fields, detaches the listeners through the views saved here, and clears target so
 * that a second call fails. The constructor runs on the UI thread.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

public class DataAnalyseFragment_ViewBinding<T extends DataAnalyseFragment> implements Unbinder {
  /**
   * This field is non-null only between construction and unbind, and it is the flag unbind tests.
   */
  protected T target;

  /**
   * These four views received click listeners. They are held here because the fragment's matching
   * fields are nulled before the listeners are removed.
   */
  private View analyseLeftView;

  private View analyseNightView;

  private View analyseWeekView;

  private View analyseRightView;

  @UiThread
  public DataAnalyseFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // The quoted text names the field in the error raised if the id is missing or the view has
    // another type.
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    // The view is looked up once and used for both the field and the listener, so its message
    // mentions the method too.
    View view = Utils.findRequiredView(source, R.id.analyse_left, "field 'analyseLeft' and method 'onClick'");
    target.analyseLeft = Utils.castView(view, R.id.analyse_left, "field 'analyseLeft'", ImageView.class);
    analyseLeftView = view;
    // Every one of the four views forwards here, including analyse_right, so the fragment's
    // onClick decides by view id what each click does.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.analyse_night, "field 'analyseNight' and method 'onClick'");
    target.analyseNight = Utils.castView(view, R.id.analyse_night, "field 'analyseNight'", TextView.class);
    analyseNightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.analyse_week, "field 'analyseWeek' and method 'onClick'");
    target.analyseWeek = Utils.castView(view, R.id.analyse_week, "field 'analyseWeek'", TextView.class);
    analyseWeekView = view;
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
    // The child fragment container is bound without a listener. Tab fragments are swapped into it
    // by id, not through this field.
    target.analyseFragment = Utils.findRequiredViewAsType(source, R.id.analyse_fragment, "field 'analyseFragment'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commonTitleBack = null;
    target.commonUpTitle = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitlePerson = null;
    target.commonTitleFlag = null;
    target.commonTitleContent = null;
    target.analyseLeft = null;
    target.analyseNight = null;
    target.analyseWeek = null;
    target.analyseRight = null;
    target.analyseFragment = null;

    // The saved views are used because the target's fields are null by now. Removing each listener
    // also drops its captured reference to the fragment.
    analyseLeftView.setOnClickListener(null);
    analyseLeftView = null;
    analyseNightView.setOnClickListener(null);
    analyseNightView = null;
    analyseWeekView.setOnClickListener(null);
    analyseWeekView = null;
    analyseRightView.setOnClickListener(null);
    analyseRightView = null;

    // Nulling target last turns any further unbind into the exception above.
    this.target = null;
  }
}
