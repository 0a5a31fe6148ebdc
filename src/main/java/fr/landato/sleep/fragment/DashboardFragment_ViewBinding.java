/*
 * Attaches a dashboard fragment's views and click handling to it, and later detaches them. The
 * constructor looks up every view by id inside the given root view, casts each one and stores it
 * in the fragment's matching field. Seven of those views also get a click listener that forwards
 * to the fragment's single onClick method. Those seven views are kept in this object, so that
 * unbind can clear the fragment's fields, remove the listeners and then mark the binding as spent.
 * The constructor must run on the UI thread, and unbind may be called only once.
 */
package fr.landato.sleep.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import fr.landato.sleep.R;
import fr.landato.sleep.customview.PullToRefreshLayout;
import fr.landato.sleep.customview.PullableScrollView;

/**
 * The bound type is generic, so the same binder also works for any subclass of DashboardFragment,
 * since only fields and onClick declared there are touched.
 */
public class DashboardFragment_ViewBinding<T extends DashboardFragment> implements Unbinder {
  /**
   * This is the fragment whose fields are filled in. It stays non-null until unbind, and its null
   * value is what unbind checks to reject a second call.
   */
  protected T target;

  /**
   * These are the raw views that received click listeners. They are stored here and not read back
   * from the fragment, because unbind nulls the fragment's fields before it removes the listeners.
   */
  private View powerImgView;

  private View colorImgView;

  private View addDeviceView;

  private View dashboardAnalysyLayoutView;

  private View dashboardLightLayoutView;

  private View dashboardAlarmLayoutView;

  private View dashboardHomniMusicView;

  @UiThread
  public DashboardFragment_ViewBinding(final T target, View source) {
    // The target is stored before any lookup, so unbind can reach it later.
    this.target = target;

    // Each view is found by id under source and cast to the stated class. The quoted text names
    // the field in the error raised when the id is absent or the view has another type.
    target.commonTitleBack = Utils.findRequiredViewAsType(source, R.id.common_title_back, "field 'commonTitleBack'", ImageView.class);
    target.commonTitleName = Utils.findRequiredViewAsType(source, R.id.common_title_name, "field 'commonTitleName'", TextView.class);
    target.commonTitleMeun = Utils.findRequiredViewAsType(source, R.id.common_title_meun, "field 'commonTitleMeun'", ImageView.class);
    target.commonTitlePerson = Utils.findRequiredViewAsType(source, R.id.common_title_person, "field 'commonTitlePerson'", ImageView.class);
    target.commonTitleContent = Utils.findRequiredViewAsType(source, R.id.common_title_content, "field 'commonTitleContent'", TextView.class);
    target.mysleepText = Utils.findRequiredViewAsType(source, R.id.mysleep_text, "field 'mysleepText'", TextView.class);
    target.sleepScore = Utils.findRequiredViewAsType(source, R.id.sleep_score, "field 'sleepScore'", TextView.class);
    target.sleepLevel = Utils.findRequiredViewAsType(source, R.id.sleep_level, "field 'sleepLevel'", TextView.class);
    target.nextAlarmText = Utils.findRequiredViewAsType(source, R.id.next_alarm_text, "field 'nextAlarmText'", TextView.class);
    // A clickable view is looked up once as a plain View. It is then cast for the field and also
    // kept raw for the listener, which is why its message names both the field and the onClick
    // method.
    View view = Utils.findRequiredView(source, R.id.power_img, "field 'powerImg' and method 'onClick'");
    target.powerImg = Utils.castView(view, R.id.power_img, "field 'powerImg'", ImageView.class);
    powerImgView = view;
    // The debouncing listener drops a repeat click that arrives before the previous one has been
    // handled. It then hands the clicked view to target.onClick, so that method must branch on the
    // view id to tell all seven sources apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.color_img, "field 'colorImg' and method 'onClick'");
    target.colorImg = Utils.castView(view, R.id.color_img, "field 'colorImg'", ImageView.class);
    colorImgView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.deviceList = Utils.findRequiredViewAsType(source, R.id.device_list_layout, "field 'deviceList'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.add_device_img, "field 'addDevice' and method 'onClick'");
    target.addDevice = Utils.castView(view, R.id.add_device_img, "field 'addDevice'", ImageView.class);
    addDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.commonUpTitle = Utils.findRequiredViewAsType(source, R.id.common_up_title, "field 'commonUpTitle'", TextView.class);
    target.commonTitleFlag = Utils.findRequiredViewAsType(source, R.id.common_title_flag, "field 'commonTitleFlag'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.dashboard_analysy_layout, "field 'dashboardAnalysyLayout' and method 'onClick'");
    target.dashboardAnalysyLayout = Utils.castView(view, R.id.dashboard_analysy_layout, "field 'dashboardAnalysyLayout'", RelativeLayout.class);
    dashboardAnalysyLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.gotoSleepTime = Utils.findRequiredViewAsType(source, R.id.goto_sleep_time, "field 'gotoSleepTime'", TextView.class);
    target.getUpTime = Utils.findRequiredViewAsType(source, R.id.get_up_time, "field 'getUpTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.dashboard_light_layout, "field 'dashboardLightLayout' and method 'onClick'");
    target.dashboardLightLayout = Utils.castView(view, R.id.dashboard_light_layout, "field 'dashboardLightLayout'", RelativeLayout.class);
    dashboardLightLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleBackLayout = Utils.findRequiredViewAsType(source, R.id.title_back_layout, "field 'titleBackLayout'", RelativeLayout.class);
    target.alarmTime = Utils.findRequiredViewAsType(source, R.id.alarm_time, "field 'alarmTime'", TextView.class);
    target.pullIcon = Utils.findRequiredViewAsType(source, R.id.pull_icon, "field 'pullIcon'", ImageView.class);
    target.refreshingIcon = Utils.findRequiredViewAsType(source, R.id.refreshing_icon, "field 'refreshingIcon'", ImageView.class);
    target.stateTv = Utils.findRequiredViewAsType(source, R.id.state_tv, "field 'stateTv'", TextView.class);
    target.stateIv = Utils.findRequiredViewAsType(source, R.id.state_iv, "field 'stateIv'", ImageView.class);
    target.headView = Utils.findRequiredViewAsType(source, R.id.head_view, "field 'headView'", RelativeLayout.class);
    target.alarmMoon = Utils.findRequiredViewAsType(source, R.id.alarm_moon, "field 'alarmMoon'", TextView.class);
    // These two fields use the app's own pull-to-refresh layout and scroll view. The cast fails at
    // binding time if the layout declares a different class under these ids.
    target.dashboardFresh = Utils.findRequiredViewAsType(source, R.id.dashboard_fresh, "field 'dashboardFresh'", PullToRefreshLayout.class);
    target.dashboardScrollview = Utils.findRequiredViewAsType(source, R.id.dashboard_scrollview, "field 'dashboardScrollview'", PullableScrollView.class);
    view = Utils.findRequiredView(source, R.id.dashboard_alarm_layout, "field 'dashboardAlarmLayout' and method 'onClick'");
    target.dashboardAlarmLayout = Utils.castView(view, R.id.dashboard_alarm_layout, "field 'dashboardAlarmLayout'", RelativeLayout.class);
    dashboardAlarmLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.dashboardHomniLayout = Utils.findRequiredViewAsType(source, R.id.dashboard_homni_layout, "field 'dashboardHomniLayout'", LinearLayout.class);
    target.addDeviceImg1 = Utils.findRequiredViewAsType(source, R.id.add_device_img1, "field 'addDeviceImg1'", ImageView.class);
    target.addDeviceImg2 = Utils.findRequiredViewAsType(source, R.id.add_device_img2, "field 'addDeviceImg2'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.dashboard_homni_music, "field 'dashboardHomniMusic' and method 'onClick'");
    target.dashboardHomniMusic = Utils.castView(view, R.id.dashboard_homni_music, "field 'dashboardHomniMusic'", LinearLayout.class);
    dashboardHomniMusicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.speakerSwitch = Utils.findRequiredViewAsType(source, R.id.speaker_switch_text, "field 'speakerSwitch'", TextView.class);
    target.noAlarm = Utils.findRequiredViewAsType(source, R.id.no_alarm, "field 'noAlarm'", TextView.class);
    // The progress bar is the last lookup. Any missing id above stops the constructor before this
    // line, leaving the fragment partly bound.
    target.progressValue = Utils.findRequiredViewAsType(source, R.id.progress_value, "field 'progressValue'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind fails at once instead of dereferencing cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling every bound field drops the fragment's references to the view tree, so the views can
    // be released while the fragment object lives on.
    target.commonTitleBack = null;
    target.commonTitleName = null;
    target.commonTitleMeun = null;
    target.commonTitlePerson = null;
    target.commonTitleContent = null;
    target.mysleepText = null;
    target.sleepScore = null;
    target.sleepLevel = null;
    target.nextAlarmText = null;
    target.powerImg = null;
    target.colorImg = null;
    target.deviceList = null;
    target.addDevice = null;
    target.commonUpTitle = null;
    target.commonTitleFlag = null;
    target.dashboardAnalysyLayout = null;
    target.gotoSleepTime = null;
    target.getUpTime = null;
    target.dashboardLightLayout = null;
    target.titleBackLayout = null;
    target.alarmTime = null;
    target.pullIcon = null;
    target.refreshingIcon = null;
    target.stateTv = null;
    target.stateIv = null;
    target.headView = null;
    target.alarmMoon = null;
    target.dashboardFresh = null;
    target.dashboardScrollview = null;
    target.dashboardAlarmLayout = null;
    target.dashboardHomniLayout = null;
    target.addDeviceImg1 = null;
    target.addDeviceImg2 = null;
    target.dashboardHomniMusic = null;
    target.speakerSwitch = null;
    target.noAlarm = null;
    target.progressValue = null;

    // Listeners are removed through the saved views, because the fragment's fields are already
    // null at this point. Each listener captures target, so leaving it in place would keep the
    // fragment reachable from its old views.
    powerImgView.setOnClickListener(null);
    powerImgView = null;
    colorImgView.setOnClickListener(null);
    colorImgView = null;
    addDeviceView.setOnClickListener(null);
    addDeviceView = null;
    dashboardAnalysyLayoutView.setOnClickListener(null);
    dashboardAnalysyLayoutView = null;
    dashboardLightLayoutView.setOnClickListener(null);
    dashboardLightLayoutView = null;
    dashboardAlarmLayoutView.setOnClickListener(null);
    dashboardAlarmLayoutView = null;
    dashboardHomniMusicView.setOnClickListener(null);
    dashboardHomniMusicView = null;

    // Clearing target last is what makes any later unbind hit the guard above.
    this.target = null;
  }
}
