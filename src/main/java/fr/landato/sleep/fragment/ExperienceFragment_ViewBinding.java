/*
 * Connects ExperienceFragment's annotated fields to views in an inflated layout and clears them
 * again on unbind. It binds fields only and no click handlers, so it keeps no view references of
 * its own beyond the target. ExperienceFragment attaches its confirm listener itself. unbind() may
 * be called only once for each binding.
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
import butterknife.internal.Utils;

import fr.landato.sleep.R;

public class ExperienceFragment_ViewBinding<T extends ExperienceFragment> implements Unbinder {
    protected T target;

    /**
     * Must run on the UI thread; each id must exist in source with the matching view type, or
     * Butterknife's lookup fails with an error naming the field.
     */
    @UiThread
    public ExperienceFragment_ViewBinding(T target, View source) {
        this.target = target;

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
        // A plain field lookup; the button's listener is left untouched here.
        target.contentConfirm = Utils.findRequiredViewAsType(source, R.id.content_confirm, "field 'contentConfirm'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // Once target has been cleared, a repeated unbind throws instead of running twice.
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

        // Dropping the target reference is the marker a later unbind() checks for.
        this.target = null;
    }
}
