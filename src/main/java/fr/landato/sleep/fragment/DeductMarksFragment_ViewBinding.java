/*
 * Wires a DeductMarksFragment to its layout. The constructor looks up seven views under the given
 * root by resource id and stores each in the matching fragment field, and unbind clears those
 * fields again. The two must run in that order, once each, because a second unbind throws.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.landato.sleep.R;
import fr.landato.sleep.customview.AnimationCirPre;

@SuppressWarnings("unchecked")
public class DeductMarksFragment_ViewBinding<T extends DeductMarksFragment> implements Unbinder {
  /**
   * Set only from construction until unbind; null marks the bindings as cleared.
   */
  protected T target;

  @UiThread
  public DeductMarksFragment_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup is required: if the id is missing under source or the view has another type,
    // Utils throws, and the quoted text names the field in that error.
    target.deductMarksPre = Utils.findRequiredViewAsType(source, R.id.deduct_marks_pre, "field 'deductMarksPre'", AnimationCirPre.class);
    target.deductMarksTitle = Utils.findRequiredViewAsType(source, R.id.deduct_marks_title, "field 'deductMarksTitle'", TextView.class);
    target.deductMarksPlaceholder = Utils.findRequiredViewAsType(source, R.id.deduct_marks_placeholder, "field 'deductMarksPlaceholder'", TextView.class);
    target.deductMarksList = Utils.findRequiredViewAsType(source, R.id.deduct_marks_list, "field 'deductMarksList'", RecyclerView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    // topLine is kept as a plain View, so no type check is made for it.
    target.topLine = Utils.findRequiredView(source, R.id.popup_top_line, "field 'topLine'");
    target.preLayout = Utils.findRequiredViewAsType(source, R.id.pre_layout, "field 'preLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.deductMarksPre = null;
    target.deductMarksTitle = null;
    target.deductMarksPlaceholder = null;
    target.deductMarksList = null;
    target.commonTitleName = null;
    target.topLine = null;
    target.preLayout = null;

    this.target = null;
  }
}
