/*
 * Connects a DevicePairFragment to its inflated layout and to its confirm click. The constructor
 * finds twelve views by id and writes them into the fragment's fields, then hooks the confirm
 * button to the fragment's onClick. unbind undoes both by nulling the fields and removing the
 * listener. Call unbind once, after construction, on the UI thread.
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

@SuppressWarnings("unchecked")
public class DevicePairFragment_ViewBinding<T extends DevicePairFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so unbind can detach the click listener from the same view after the fragment's field is
   * cleared.
   */
  private View contentConfirmView;

  @UiThread
  public DevicePairFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // If any id is missing under source, or a view has the wrong class, Utils throws, and the
    // quoted text names the field in that error.
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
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
    // One lookup serves both the field and the click handler; castView then checks that the view
    // is a Button.
    View view = Utils.findRequiredView(source, R.id.content_confirm, "field 'contentConfirm' and method 'onClick'");
    target.contentConfirm = Utils.castView(view, R.id.content_confirm, "field 'contentConfirm'", Button.class);
    contentConfirmView = view;
    // The debouncing listener drops a second tap that arrives before its posted re-enable runs,
    // which limits repeated calls to onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local and checking for null makes a second unbind fail at once instead of
    // touching cleared fields.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commonTitleBack = null;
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

    // Removing the listener stops a later tap from calling into a fragment whose views are gone.
    contentConfirmView.setOnClickListener(null);
    contentConfirmView = null;

    this.target = null;
  }
}
