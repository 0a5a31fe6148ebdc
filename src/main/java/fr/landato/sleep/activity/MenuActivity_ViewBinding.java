/*
 * Finds the drawer layout, content frame, left drawer and shadow layout of the menu screen in the
 * source view and stores them in the target activity's fields; unbind nulls them again and may run
 * only once.
 */
package fr.landato.sleep.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

/**
 * Binds the views of MenuActivity (layout activity_draw) into its fields.
 * Written in the form of the generated bindings; unbind clears what the constructor sets.
 */
public class MenuActivity_ViewBinding<T extends MenuActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MenuActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, when the id is missing or the view has another type,
    // so all four ids must exist in the layout.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.contentFrame = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'contentFrame'", FrameLayout.class);
    target.leftDrawer = Utils.findRequiredViewAsType(source, R.id.left_drawer, "field 'leftDrawer'", LinearLayout.class);
    target.mainShadowLayout = Utils.findRequiredViewAsType(source, R.id.mainShadowLayout, "field 'mainShadowLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.drawerLayout = null;
    target.contentFrame = null;
    target.leftDrawer = null;
    target.mainShadowLayout = null;

    this.target = null;
  }
}
