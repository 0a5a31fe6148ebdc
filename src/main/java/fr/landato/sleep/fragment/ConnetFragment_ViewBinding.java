/*
 * Binds the views of ConnetFragment's layout to its fields and wires the confirm button to its
 * no-argument onClick, then undoes both on unbind. The constructor looks each view up by id under
 * the given root and casts it to the field's type; unbind must come after it, once, on the same
 * instance.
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

public class ConnetFragment_ViewBinding<T extends ConnetFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the confirm button's click listener, since the target's own field is
   * cleared separately.
   */
  private View contentConfirmView;

  @UiThread
  public ConnetFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from source or the view has another type, so the
    // layout must carry every id listed here.
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.stupeNo = Utils.findRequiredViewAsType(source, R.id.stupe_no, "field 'stupeNo'", TextView.class);
    target.stupeContext = Utils.findRequiredViewAsType(source, R.id.stupe_context, "field 'stupeContext'", TextView.class);
    target.stupeError = Utils.findRequiredViewAsType(source, R.id.stupe_error, "field 'stupeError'", TextView.class);
    target.contentImage = Utils.findRequiredViewAsType(source, R.id.content_image, "field 'contentImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.content_confirm, "field 'contentConfirm' and method 'onClick'");
    target.contentConfirm = Utils.castView(view, R.id.content_confirm, "field 'contentConfirm'", Button.class);
    contentConfirmView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls onClick once; the
    // clicked view p0 is ignored because the target's onClick takes no argument.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    target.deviceLayout = Utils.findRequiredViewAsType(source, R.id.device_layout, "field 'deviceLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind, or one after target was cleared, fails here instead of touching null
    // references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commonTitleBack = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitleContent = null;
    target.stupeNo = null;
    target.stupeContext = null;
    target.stupeError = null;
    target.contentImage = null;
    target.contentConfirm = null;
    target.deviceLayout = null;

    // Removing the listener matters because the anonymous listener captures target, which would
    // otherwise stay reachable from the view.
    contentConfirmView.setOnClickListener(null);
    contentConfirmView = null;

    this.target = null;
  }
}
