/*
 * Connects the profile-editing fragment to its layout. It assigns views found by id to
 * UserinfoFragment's fields and sends clicks on the password, photo, birth, country, confirm,
 * size, weight and waist views, and on register_women and register_man, to the fragment's single
 * onClick. Each clickable view is also kept in a private field of this binding, so unbind can
 * later detach its listener. The constructor must run on the UI thread after the layout is
 * inflated, and unbind at most once when the view goes away; a second call throws.
 */
package fr.landato.sleep.fragment;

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

public class UserinfoFragment_ViewBinding<T extends UserinfoFragment> implements Unbinder {
  /**
   * Fragment that receives the views and clicks; it is null after unbind.
   */
  protected T target;

  /**
   * Views that carry a click listener, held so unbind can remove each listener after the target's
   * fields are cleared; registerWomenView and registerManView exist only here, with no matching
   * field on the target.
   */
  private View changePasswordLayoutView;
  private View changePhotoLayoutView;
  private View changeBirthLayoutView;
  private View changeCountryLayoutView;
  private View changeConfirmView;
  private View updateUserSizeLayoutView;
  private View updateUserWeightLayoutView;
  private View updateUserWaistLayoutView;
  private View registerWomenView;
  private View registerManView;

  @UiThread
  public UserinfoFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each clickable view: it is looked up once, cast into the target field, remembered
    // in this binding and given a listener.
    View view;
    // Each required lookup throws, naming the quoted field or method, when the id is absent or the
    // view has a different class.
    target.changeUserPhoto = Utils.findRequiredViewAsType(source, R.id.change_user_photo, "field 'changeUserPhoto'", ImageView.class);
    target.changeUserName = Utils.findRequiredViewAsType(source, R.id.change_user_name, "field 'changeUserName'", TextView.class);
    target.userNameEdit = Utils.findRequiredViewAsType(source, R.id.user_name_edit, "field 'userNameEdit'", EditText.class);
    target.changEmail = Utils.findRequiredViewAsType(source, R.id.change_email, "field 'changEmail'", EditText.class);
    // Looking up the plain View first and casting it separately lets one lookup serve both the
    // typed field and the listener; the quoted text names both uses for the error message.
    view = Utils.findRequiredView(source, R.id.change_password_layout, "field 'changePasswordLayout' and method 'onClick'");
    target.changePasswordLayout = Utils.castView(view, R.id.change_password_layout, "field 'changePasswordLayout'", LinearLayout.class);
    changePasswordLayoutView = view;
    // Butter Knife's debouncing listener ignores further clicks across all such listeners until
    // the current click has run and a post on the view's thread turns clicks back on, so a fast
    // double tap calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // target is the final constructor argument, not this.target, so the listener keeps calling
        // the fragment it was bound to. Every listener here calls the same method, so onClick must
        // tell the views apart by id.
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
    view = Utils.findRequiredView(source, R.id.change_birth_layout, "field 'changeBirthLayout' and method 'onClick'");
    target.changeBirthLayout = Utils.castView(view, R.id.change_birth_layout, "field 'changeBirthLayout'", LinearLayout.class);
    changeBirthLayoutView = view;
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
    // Confirm is cast to Button, unlike the LinearLayout views above, so the field type must stay
    // a Button.
    view = Utils.findRequiredView(source, R.id.change_confirm, "field 'changeConfirm' and method 'onClick'");
    target.changeConfirm = Utils.castView(view, R.id.change_confirm, "field 'changeConfirm'", Button.class);
    changeConfirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These are bound without listeners, so their clicks reach the fragment only through the
    // layouts and register views that have listeners.
    target.changeBirthDay = Utils.findRequiredViewAsType(source, R.id.change_birth_day, "field 'changeBirthDay'", TextView.class);
    target.changeBirthMonth = Utils.findRequiredViewAsType(source, R.id.change_birth_month, "field 'changeBirthMonth'", TextView.class);
    target.changeBirthYear = Utils.findRequiredViewAsType(source, R.id.change_birth_year, "field 'changeBirthYear'", TextView.class);
    target.changeCountry = Utils.findRequiredViewAsType(source, R.id.change_country, "field 'changeCountry'", TextView.class);
    target.manImg = Utils.findRequiredViewAsType(source, R.id.man_img, "field 'manImg'", ImageView.class);
    target.womanImg = Utils.findRequiredViewAsType(source, R.id.woman_img, "field 'womanImg'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.titleBackLayout = Utils.findRequiredViewAsType(source, R.id.title_back_layout, "field 'titleBackLayout'", RelativeLayout.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.updateUserSizeTextView = Utils.findRequiredViewAsType(source, R.id.updateUserSizeTextView, "field 'updateUserSizeTextView'", TextView.class);
    target.updateUserSizeAccessory = Utils.findRequiredViewAsType(source, R.id.updateUserSizeAccessory, "field 'updateUserSizeAccessory'", ImageView.class);
    // The size, weight and waist layouts are RelativeLayouts; their text and accessory views are
    // plain fields with no listeners.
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
    target.updateUserCaractLayout = Utils.findRequiredViewAsType(source, R.id.updateUserCaractLayout, "field 'updateUserCaractLayout'", LinearLayout.class);
    target.userSurnameEdit = Utils.findRequiredViewAsType(source, R.id.user_surname_edit, "field 'userSurnameEdit'", EditText.class);
    target.infoError = Utils.findRequiredViewAsType(source, R.id.info_error, "field 'infoError'", TextView.class);
    target.registerCheck1 = Utils.findRequiredViewAsType(source, R.id.register_check1, "field 'registerCheck1'", ImageView.class);
    target.check1Text = Utils.findRequiredViewAsType(source, R.id.check1_text, "field 'check1Text'", TextView.class);
    // Only the click is bound here, so the error description names just the method; the fragment
    // has no field for this view.
    view = Utils.findRequiredView(source, R.id.register_women, "method 'onClick'");
    registerWomenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.register_man, "method 'onClick'");
    registerManView = view;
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
    // Reading target into a local and checking for null first makes a repeated unbind fail before
    // any listener view is touched, because those fields are null after the first call.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing the fields drops the fragment's references to views of the destroyed hierarchy.
    target.changeUserPhoto = null;
    target.changeUserName = null;
    target.userNameEdit = null;
    target.changEmail = null;
    target.changePasswordLayout = null;
    target.changePhotoLayout = null;
    target.changeBirthLayout = null;
    target.changeCountryLayout = null;
    target.changeConfirm = null;
    target.changeBirthDay = null;
    target.changeBirthMonth = null;
    target.changeBirthYear = null;
    target.changeCountry = null;
    target.manImg = null;
    target.womanImg = null;
    target.textView = null;
    target.commonTitleBack = null;
    target.commonUpTitle = null;
    target.titleBackLayout = null;
    target.commonTitleContent = null;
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
    target.userSurnameEdit = null;
    target.infoError = null;
    target.registerCheck1 = null;
    target.check1Text = null;

    // Removing each listener cuts the link from the view to the fragment captured in it, so a view
    // that outlives this binding no longer calls onClick.
    changePasswordLayoutView.setOnClickListener(null);
    changePasswordLayoutView = null;
    changePhotoLayoutView.setOnClickListener(null);
    changePhotoLayoutView = null;
    changeBirthLayoutView.setOnClickListener(null);
    changeBirthLayoutView = null;
    changeCountryLayoutView.setOnClickListener(null);
    changeCountryLayoutView = null;
    changeConfirmView.setOnClickListener(null);
    changeConfirmView = null;
    updateUserSizeLayoutView.setOnClickListener(null);
    updateUserSizeLayoutView = null;
    updateUserWeightLayoutView.setOnClickListener(null);
    updateUserWeightLayoutView = null;
    updateUserWaistLayoutView.setOnClickListener(null);
    updateUserWaistLayoutView = null;
    registerWomenView.setOnClickListener(null);
    registerWomenView = null;
    registerManView.setOnClickListener(null);
    registerManView = null;

    // Cleared last, which marks the binding as finished for the null check above.
    this.target = null;
  }
}
