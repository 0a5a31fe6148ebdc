/*
 * Binds the profile editing screen: fourteen views of the target activity are looked up in the
 * source view and stored in its fields. Five of them, the confirm button and the password,
 * country, birth date and photo rows, forward clicks to the target's onClick(View). unbind nulls
 * every field, detaches the five listeners and can run only once.
 */
package fr.landato.sleep.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

/**
 * Binds the views of UserinfoActivity (layout activity_userinfo) into its fields.
 * Clicks go to its onClick through DebouncingOnClickListener.
 * Written in the form of the generated bindings; unbind clears what the constructor sets.
 */
public class UserinfoActivity_ViewBinding<T extends UserinfoActivity> implements Unbinder {
  protected T target;

  /**
   * Untyped views of the five clickable items, kept so unbind can still remove their listeners
   * once the target's fields are nulled.
   */
  private View changeConfirmView;

  private View changePasswordLayoutView;

  private View changeCountryLayoutView;

  private View changeBirthLayoutView;

  private View changePhotoLayoutView;

  @UiThread
  public UserinfoActivity_ViewBinding(final T target, View source) {
    // Also serves as the bound flag that unbind checks.
    this.target = target;

    View view;
    // Each required lookup throws, naming the field, when its id is missing or the view is not the
    // expected type, so all fourteen ids must exist in the layout.
    target.appName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'appName'", TextView.class);
    target.changEmail = Utils.findRequiredViewAsType(source, R.id.change_email, "field 'changEmail'", EditText.class);
    target.changeUserName = Utils.findRequiredViewAsType(source, R.id.change_user_name, "field 'changeUserName'", TextView.class);
    target.userNameEdit = Utils.findRequiredViewAsType(source, R.id.user_name_edit, "field 'userNameEdit'", EditText.class);
    target.changeBirthYear = Utils.findRequiredViewAsType(source, R.id.change_birth_year, "field 'changeBirthYear'", TextView.class);
    target.changeBirthMonth = Utils.findRequiredViewAsType(source, R.id.change_birth_month, "field 'changeBirthMonth'", TextView.class);
    target.changeBirthDay = Utils.findRequiredViewAsType(source, R.id.change_birth_day, "field 'changeBirthDay'", TextView.class);
    target.changeCountry = Utils.findRequiredViewAsType(source, R.id.change_country, "field 'changeCountry'", TextView.class);
    // The lookup is split into findRequiredView and castView so the untyped view can be kept for
    // the listener while the typed one goes to the field.
    view = Utils.findRequiredView(source, R.id.change_confirm, "field 'changeConfirm' and method 'onClick'");
    target.changeConfirm = Utils.castView(view, R.id.change_confirm, "field 'changeConfirm'", Button.class);
    changeConfirmView = view;
    // Debouncing drops a repeat click that comes before the previous one has been handled, so a
    // double tap on confirm reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.changeUserPhoto = Utils.findRequiredViewAsType(source, R.id.change_user_photo, "field 'changeUserPhoto'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.change_password_layout, "field 'changePasswordLayout' and method 'onClick'");
    target.changePasswordLayout = Utils.castView(view, R.id.change_password_layout, "field 'changePasswordLayout'", LinearLayout.class);
    changePasswordLayoutView = view;
    // The four row layouts share the same handler; onClick receives the row layout itself, the
    // view the listener is set on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_country_layout, "field 'changeCountryLayout' and method 'onClick'");
    target.changeCountryLayout = Utils.castView(view, R.id.change_country_layout, "field 'changeCountryLayout'", LinearLayout.class);
    changeCountryLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_birth_layout, "field 'changeBirthLayout' and method 'onClick'");
    target.changeBirthLayout = Utils.castView(view, R.id.change_birth_layout, "field 'changeBirthLayout'", LinearLayout.class);
    changeBirthLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.change_photo_layout, "field 'changePhotoLayout' and method 'onClick'");
    target.changePhotoLayout = Utils.castView(view, R.id.change_photo_layout, "field 'changePhotoLayout'", LinearLayout.class);
    changePhotoLayoutView = view;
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
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.appName = null;
    target.changEmail = null;
    target.changeUserName = null;
    target.userNameEdit = null;
    target.changeBirthYear = null;
    target.changeBirthMonth = null;
    target.changeBirthDay = null;
    target.changeCountry = null;
    target.changeConfirm = null;
    target.changeUserPhoto = null;
    target.changePasswordLayout = null;
    target.changeCountryLayout = null;
    target.changeBirthLayout = null;
    target.changePhotoLayout = null;

    // Detaching the listeners drops each view's reference to the target captured by the anonymous
    // classes; the view fields are nulled right after.
    changeConfirmView.setOnClickListener(null);
    changeConfirmView = null;
    changePasswordLayoutView.setOnClickListener(null);
    changePasswordLayoutView = null;
    changeCountryLayoutView.setOnClickListener(null);
    changeCountryLayoutView = null;
    changeBirthLayoutView.setOnClickListener(null);
    changeBirthLayoutView = null;
    changePhotoLayoutView.setOnClickListener(null);
    changePhotoLayoutView = null;

    // Cleared last; from here on unbind throws.
    this.target = null;
  }
}
