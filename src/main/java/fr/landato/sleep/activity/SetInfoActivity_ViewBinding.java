/*
 * Finds the views of one screen inside a root view, stores them in the fields of a
 * SetInfoActivity, and sends taps on nine of them to that activity's onClick. The constructor does
 * every lookup and every listener hookup in one pass. unbind reverses this: it nulls each field
 * the constructor set, removes the nine listeners and drops the activity reference. unbind may run
 * only once per binding, because a second call finds the target already null and throws.
 */
package fr.landato.sleep.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

/**
 * Generic over T so a subclass of SetInfoActivity can be passed in; only the fields and the
 * onClick method of SetInfoActivity are touched.
 */
public class SetInfoActivity_ViewBinding<T extends SetInfoActivity> implements Unbinder {
  /**
   * The activity being bound. It is non-null from construction until unbind, and its null value is
   * what marks the binding as already cleared.
   */
  protected T target;

  /**
   * These nine views are kept only so unbind can remove their click listeners. The target's typed
   * fields cannot serve for this, because unbind has already nulled them by the time the listeners
   * are removed.
   */
  private View birthLayoutView;
  private View registerManView;
  private View registerWomenView;
  private View registerCountryView;
  private View registerNextView;
  private View titleBackView;
  private View updateUserSizeLayoutView;
  private View updateUserWeightLayoutView;
  private View updateUserWaistLayoutView;

  /**
   * Must run on the UI thread with source already inflated. Each lookup throws, naming the field,
   * when the id is absent or the view has another type. A layout missing any of these ids stops
   * construction partway, and the fields already assigned stay set on the target.
   */
  @UiThread
  public SetInfoActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // The quoted text is used only in the error message when the lookup fails.
    target.appName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appName'", TextView.class);
    target.registerName = Utils.findRequiredViewAsType(source, R.id.register_name, "field 'registerName'", EditText.class);
    target.birthDay = Utils.findRequiredViewAsType(source, R.id.birth_day, "field 'birthDay'", TextView.class);
    target.birthMonth = Utils.findRequiredViewAsType(source, R.id.birth_month, "field 'birthMonth'", TextView.class);
    target.birthYear = Utils.findRequiredViewAsType(source, R.id.birth_year, "field 'birthYear'", TextView.class);
    // Each clickable view is found untyped first, so the same View can be cast into its typed
    // field and also receive a listener. The error text names both the field and the onClick
    // method that depend on it.
    View view = Utils.findRequiredView(source, R.id.birth_layout, "field 'birthLayout' and method 'onClick'");
    target.birthLayout = Utils.castView(view, R.id.birth_layout, "field 'birthLayout'", LinearLayout.class);
    birthLayoutView = view;
    // The debouncing listener ignores repeated taps that arrive before the first has been handled,
    // so a quick double tap reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All nine listeners call the same onClick with the tapped view, so the activity has to
        // branch on the view it receives to tell them apart.
        target.onClick(p0);
      }
    });
    target.manImg = Utils.findRequiredViewAsType(source, R.id.man_img, "field 'manImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.register_man, "field 'registerMan' and method 'onClick'");
    target.registerMan = Utils.castView(view, R.id.register_man, "field 'registerMan'", LinearLayout.class);
    registerManView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.womanImg = Utils.findRequiredViewAsType(source, R.id.woman_img, "field 'womanImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.register_women, "field 'registerWomen' and method 'onClick'");
    target.registerWomen = Utils.castView(view, R.id.register_women, "field 'registerWomen'", LinearLayout.class);
    registerWomenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Unlike the other clickable views, which are layouts, a Button or an ImageView, this one is
    // cast to TextView. Changing its type in the layout makes this cast fail at construction.
    view = Utils.findRequiredView(source, R.id.register_country, "field 'registerCountry' and method 'onClick'");
    target.registerCountry = Utils.castView(view, R.id.register_country, "field 'registerCountry'", TextView.class);
    registerCountryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.commitData = Utils.findRequiredViewAsType(source, R.id.commit_data, "field 'commitData'", TextView.class);
    target.infoError = Utils.findRequiredViewAsType(source, R.id.info_error, "field 'infoError'", TextView.class);
    view = Utils.findRequiredView(source, R.id.register_next, "field 'registerNext' and method 'onClick'");
    target.registerNext = Utils.castView(view, R.id.register_next, "field 'registerNext'", Button.class);
    registerNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.title_back, "field 'titleBack' and method 'onClick'");
    target.titleBack = Utils.castView(view, R.id.title_back, "field 'titleBack'", ImageView.class);
    titleBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.registerFamilyName = Utils.findRequiredViewAsType(source, R.id.register_family_name, "field 'registerFamilyName'", EditText.class);
    target.updateUserSizeTextView = Utils.findRequiredViewAsType(source, R.id.updateUserSizeTextView, "field 'updateUserSizeTextView'", TextView.class);
    target.updateUserSizeAccessory = Utils.findRequiredViewAsType(source, R.id.updateUserSizeAccessory, "field 'updateUserSizeAccessory'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.updateUserSizeLayout, "field 'updateUserSizeLayout' and method 'onClick'");
    target.updateUserSizeLayout = Utils.castView(view, R.id.updateUserSizeLayout, "field 'updateUserSizeLayout'", RelativeLayout.class);
    updateUserSizeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.updateUserWeightTextView = Utils.findRequiredViewAsType(source, R.id.updateUserWeightTextView, "field 'updateUserWeightTextView'", TextView.class);
    target.updateUserWeightAccessory = Utils.findRequiredViewAsType(source, R.id.updateUserWeightAccessory, "field 'updateUserWeightAccessory'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.updateUserWeightLayout, "field 'updateUserWeightLayout' and method 'onClick'");
    target.updateUserWeightLayout = Utils.castView(view, R.id.updateUserWeightLayout, "field 'updateUserWeightLayout'", RelativeLayout.class);
    updateUserWeightLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.updateUserWaistTextView = Utils.findRequiredViewAsType(source, R.id.updateUserWaistTextView, "field 'updateUserWaistTextView'", TextView.class);
    target.updateUserWaistAccessory = Utils.findRequiredViewAsType(source, R.id.updateUserWaistAccessory, "field 'updateUserWaistAccessory'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.updateUserWaistLayout, "field 'updateUserWaistLayout' and method 'onClick'");
    target.updateUserWaistLayout = Utils.castView(view, R.id.updateUserWaistLayout, "field 'updateUserWaistLayout'", RelativeLayout.class);
    updateUserWaistLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound as a plain field with no listener, so it has no matching stored view to clean up in
    // unbind.
    target.updateUserCaractLayout = Utils.findRequiredViewAsType(source, R.id.updateUserCaractLayout, "field 'updateUserCaractLayout'", LinearLayout.class);
  }

  /**
   * Subclasses that override this must call it, since it is what clears the views of this class.
   */
  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws instead of doing nothing, so callers must keep to one unbind per
    // binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the activity from holding the view hierarchy through them. Any
    // later use of these fields by the activity hits a NullPointerException.
    target.appName = null;
    target.registerName = null;
    target.birthDay = null;
    target.birthMonth = null;
    target.birthYear = null;
    target.birthLayout = null;
    target.manImg = null;
    target.registerMan = null;
    target.womanImg = null;
    target.registerWomen = null;
    target.registerCountry = null;
    target.commitData = null;
    target.infoError = null;
    target.registerNext = null;
    target.titleBack = null;
    target.registerFamilyName = null;
    target.updateUserSizeTextView = null;
    target.updateUserSizeAccessory = null;
    target.updateUserSizeLayout = null;
    target.updateUserWeightTextView = null;
    target.updateUserWeightAccessory = null;
    target.updateUserWeightLayout = null;
    target.updateUserWaistTextView = null;
    target.updateUserWaistAccessory = null;
    target.updateUserWaistLayout = null;
    target.updateUserCaractLayout = null;

    // Each listener captures target, so it is removed before its stored view is nulled; otherwise
    // the views would keep the activity reachable.
    birthLayoutView.setOnClickListener(null);
    birthLayoutView = null;
    registerManView.setOnClickListener(null);
    registerManView = null;
    registerWomenView.setOnClickListener(null);
    registerWomenView = null;
    registerCountryView.setOnClickListener(null);
    registerCountryView = null;
    registerNextView.setOnClickListener(null);
    registerNextView = null;
    titleBackView.setOnClickListener(null);
    titleBackView = null;
    updateUserSizeLayoutView.setOnClickListener(null);
    updateUserSizeLayoutView = null;
    updateUserWeightLayoutView.setOnClickListener(null);
    updateUserWeightLayoutView = null;
    updateUserWaistLayoutView.setOnClickListener(null);
    updateUserWaistLayoutView = null;

    // Cleared last, so the null check at the top rejects any later call.
    this.target = null;
  }
}
