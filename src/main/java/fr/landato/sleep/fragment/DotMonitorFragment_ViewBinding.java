/*
 * Binds DotMonitorFragment's views and its confirm button. The constructor finds each view by id
 * in the root view, casts it to its field's type, and attaches a click listener to the confirm
 * button that calls the fragment's onClick. unbind undoes this by clearing the fields, detaching
 * that listener and dropping the target. It must run after the constructor and only once.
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

public class DotMonitorFragment_ViewBinding<T extends DotMonitorFragment> implements Unbinder {
  /**
   * Not null between construction and unbind; unbind sets it to null, and a second call throws.
   */
  protected T target;

  /**
   * A separate reference to the confirm view, so that unbind can still remove its listener after
   * the fragment's field has been set to null.
   */
  private View contentConfirmView;

  @UiThread
  public DotMonitorFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong class, and the quoted
    // field name appears in the error message.
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.stupeNo = Utils.findRequiredViewAsType(source, R.id.stupe_no, "field 'stupeNo'", TextView.class);
    target.stupeContext = Utils.findRequiredViewAsType(source, R.id.stupe_context, "field 'stupeContext'", TextView.class);
    target.stupeError = Utils.findRequiredViewAsType(source, R.id.stupe_error, "field 'stupeError'", TextView.class);
    target.contentImage = Utils.findRequiredViewAsType(source, R.id.content_image, "field 'contentImage'", ImageView.class);
    target.deviceLayout = Utils.findRequiredViewAsType(source, R.id.device_layout, "field 'deviceLayout'", LinearLayout.class);
    View view;
    // The confirm view is looked up once and serves both the field and the listener. The
    // description names both uses, so an error for a missing id mentions each.
    view = Utils.findRequiredView(source, R.id.content_confirm, "field 'contentConfirm' and method 'onClick'");
    target.contentConfirm = Utils.castView(view, R.id.content_confirm, "field 'contentConfirm'", Button.class);
    contentConfirmView = view;
    // DebouncingOnClickListener drops a click that comes right after another one, so a burst of
    // taps calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commonTitleBack = null;
    target.commonUpTitle = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitlePerson = null;
    target.commonTitleFlag = null;
    target.commonTitleContent = null;
    target.stupeNo = null;
    target.stupeContext = null;
    target.stupeError = null;
    target.contentImage = null;
    target.deviceLayout = null;
    target.contentConfirm = null;

    // Detaching the listener stops clicks from calling onClick on a fragment whose views have
    // already been cleared.
    contentConfirmView.setOnClickListener(null);
    contentConfirmView = null;

    this.target = null;
  }
}
