/*
 * Connects DotOverFragment's annotated fields and its confirm-button handler to views in an
 * inflated layout, following Butterknife's Unbinder contract. The constructor looks up every view
 * by id and stores it straight into the fragment's package-visible fields. It also keeps a
 * reference to the confirm button so that its click listener can be removed later. unbind() undoes
 * all of this, and it may be called only once for each binding.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;

public class DotOverFragment_ViewBinding<T extends DotOverFragment> implements Unbinder {
    /**
     * Fragment whose fields are filled in; null after unbind(), which is how a second unbind is
     * detected.
     */
    protected T target;

    /**
     * Kept only so that unbind() can detach the click listener; the field binding alone would not
     * expose the listener.
     */
    private View contentConfirmView;

    /**
     * Must run on the UI thread, and source must contain every id listed; a missing id or wrong
     * view type makes Butterknife's lookup fail with an error that names the field.
     */
    @UiThread
    public DotOverFragment_ViewBinding(final T target, View source) {
        this.target = target;

        target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
        target.titleBackLayout = Utils.findRequiredViewAsType(source, R.id.title_back_layout, "field 'titleBackLayout'", RelativeLayout.class);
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
        // The button is looked up once and then used for both the field and the click binding,
        // which is why the description string names both.
        View view = Utils.findRequiredView(source, R.id.content_confirm, "field 'contentConfirm' and method 'onClick'");
        target.contentConfirm = Utils.castView(view, R.id.content_confirm, "field 'contentConfirm'", Button.class);
        contentConfirmView = view;
        // Butterknife's debouncing listener drops rapid repeat taps, so one tap leads to a single
        // target.onClick() call.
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
        T target = this.target;
        // A second call finds target already null and fails here instead of silently running
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.commonTitleBack = null;
        target.titleBackLayout = null;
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

        // Detaching the listener stops the button, which may outlive this binding, from keeping a
        // reference to the fragment.
        contentConfirmView.setOnClickListener(null);
        contentConfirmView = null;

        this.target = null;
    }
}
