/*
 * Base class for the app's fragments: it requires a host implementing BackHandledInterface,
 * inflates the subclass layout, binds views and offers helpers for the shared title bar.
 * onCreateView works in a fixed order: inflate, bind, record the context, find the title views,
 * then call initAllMembersView. Subclass setup can therefore use both bound views and the title
 * helpers. From onStart the fragment registers itself as the host's selected fragment, and
 * onDestroy clears that registration.
 */
package fr.landato.sleep.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.landato.sleep.BackHandledInterface;
import fr.landato.sleep.R;

public abstract class BaseFragment extends Fragment {
    protected View mRootView;
    protected BackHandledInterface mBackHandledInterface;
    protected Context context;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A host that does not implement BackHandledInterface fails here with ClassCastException,
        // before any view is created.
        if (!(this.getActivity() instanceof BackHandledInterface)) {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        } else {
            this.mBackHandledInterface = (BackHandledInterface) this.getActivity();
        }
        Log.w("runnable", "oncreat: ");
    }

    @Override
    public void onStart() {
        super.onStart();
        this.mBackHandledInterface.setSelectedFragment(this);
    }

    @Override
    public void onDestroy() {
        this.mBackHandledInterface.setSelectedFragment((BaseFragment) null);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        mRootView = inflater.inflate(getContentViewId(), container, false);
        ButterKnife.bind(this, mRootView);
        context = getActivity();
        initView();
        Log.w("runnable", "onCreateView: ");
        initAllMembersView(savedInstanceState);
        return mRootView;
    }

    public abstract int getContentViewId();

    public abstract boolean onBackPressed(boolean isBack);

    protected abstract void initAllMembersView(Bundle savedInstanceState);

    /**
     * These fields belong to BaseFragment. A subclass that declares fields with the same names, as
     * AdddeviceFragment does, holds separate copies, and the helpers here always use these.
     */
    protected void initView() {
        commonTitleContent = (TextView) mRootView.findViewById(R.id.common_title_content);
        commonTitleBack = (ImageView) mRootView.findViewById(R.id.common_title_back);
        commonTitleMeun = (ImageView) mRootView.findViewById(R.id.common_title_meun);
        commonTitlePerson = (ImageView) mRootView.findViewById(R.id.common_title_person);
        commonBackLayout = (RelativeLayout) mRootView.findViewById(R.id.title_back_layout);
    }

    protected void setTitleContent(int content) {
        commonTitleContent.setText(content);
    }

    protected void setTitleContent(String content) {
        commonTitleContent.setText(content);
    }

    /**
     * The listener is set on the whole back layout, not just the icon; a null listener makes back
     * finish the activity.
     */
    protected void setBackClick(View.OnClickListener listener) {
        commonTitleBack.setVisibility(View.VISIBLE);
        if (listener == null) {
            commonBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            commonBackLayout.setOnClickListener(listener);
        }
    }

    protected void setMeunClick(View.OnClickListener listener) {
        commonTitleMeun.setVisibility(View.VISIBLE);
        // A null listener installs an empty handler, so the menu icon is visible but does nothing.
        if (listener == null) {
            commonTitleMeun.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            commonTitleMeun.setOnClickListener(listener);
        }
    }

    ImageView commonTitleBack;
    ImageView commonTitleMeun;
    TextView commonTitleContent;
    RelativeLayout commonBackLayout;
    ImageView commonTitlePerson;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
