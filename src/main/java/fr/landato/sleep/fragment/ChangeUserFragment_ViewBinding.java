/*
 * Connects ChangeUserFragment to its inflated views and later disconnects it. The constructor
 * finds each id in source, casts it to the field's type and stores it on the fragment. A missing
 * view or a wrong type fails at once with a message naming the field. The three buttons also get
 * debounced click listeners that forward to the fragment's onClick. unbind reverses all of this,
 * and a second call throws.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

public class ChangeUserFragment_ViewBinding<T extends ChangeUserFragment> implements Unbinder {
  /**
   * Bound fragment; null after unbind, which is how a repeated unbind is detected.
   */
  protected T target;

  /**
   * The button views are kept so unbind can remove their listeners after the fragment's fields are
   * cleared.
   */
  private View loginConfirmView;

  private View deleteUserView;

  private View createBtnView;

  @UiThread
  public ChangeUserFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.changeRecyclerview = Utils.findRequiredViewAsType(source, R.id.change_recycler, "field 'changeRecyclerview'", RecyclerView.class);
    View view;
    // The description string names both the field and the onClick method, so a missing view
    // reports everything that depends on it.
    view = Utils.findRequiredView(source, R.id.login_confirm, "field 'loginConfirm' and method 'onClick'");
    target.loginConfirm = Utils.castView(view, R.id.login_confirm, "field 'loginConfirm'", Button.class);
    loginConfirmView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.delete_user, "field 'deleteUser' and method 'onClick'");
    target.deleteUser = Utils.castView(view, R.id.delete_user, "field 'deleteUser'", Button.class);
    deleteUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.create_btn, "field 'createBtn' and method 'onClick'");
    target.createBtn = Utils.castView(view, R.id.create_btn, "field 'createBtn'", Button.class);
    createBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice is a programming error and is rejected rather than ignored.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.commonTitleBack = null;
    target.commonUpTitle = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitlePerson = null;
    target.commonTitleFlag = null;
    target.commonTitleContent = null;
    target.changeRecyclerview = null;
    target.loginConfirm = null;
    target.deleteUser = null;
    target.createBtn = null;

    // Removing the listeners breaks the link from the views back to the fragment through the
    // anonymous classes.
    loginConfirmView.setOnClickListener(null);
    loginConfirmView = null;
    deleteUserView.setOnClickListener(null);
    deleteUserView = null;
    createBtnView.setOnClickListener(null);
    createBtnView = null;

    // Cleared last, after every use of the stored views, so any later unbind call fails the guard
    // above.
    this.target = null;
  }
}
