/*
 * Shows a page of dated events under a date header, with an optional banner ad below. initContent
 * builds the list with its header and footer and starts the calendar request, then sets up the ad.
 * The response callback writes into headerView and into the adapter created in loadCalendar. The
 * banner is sized from the screen width at a 6.4 width-to-height ratio, resized on configuration
 * changes and destroyed in onDestroy.
 */
package cn.selronix.app.chetingna.main.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selronix.app.chetingna.AppConfig;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.common.util.BannerAdListener;
import cn.selronix.app.chetingna.main.model.EventAdapter;
import cn.selronix.app.chetingna.main.model.GetCalendarRspData;
import cn.selronix.common.annotation.PageTitle;
import cn.selronix.common.activity.BaseActivity;
import cn.selronix.common.net.BizProtoUtils;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.StringUtils;
import com.qq.e.ads.banner2.UnifiedBannerView;

import java.util.Map;

@PageTitle(title = "历史上的今天")
public class CalendarActivity extends BaseActivity {
    /**
     * Assigned in loadCalendar before the request starts, and read later by the response callback.
     */
    private View headerView;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, CalendarActivity.class));
    }

    /**
     * Null until setupAd creates it and again after onDestroy. It also stays null when no ad
     * position is configured, which is why each use checks it first.
     */
    private UnifiedBannerView bannerView;

    @Override
    protected void initContent() {
        super.initContent();

        loadCalendar();
        setupAd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (bannerView != null) {
            // Rotation can change the screen width, so the banner's width and height are
            // recomputed from the new width.
            bannerView.setLayoutParams(createBannerLayoutParams());
        }
    }

    private void loadCalendar() {
        final EventAdapter adapter = new EventAdapter(this);
        ListView listView = findViewById(R.id.lv_history_event);
        listView.setAdapter(adapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setFastScrollEnabled(false);

        headerView = LayoutInflater.from(this)
                .inflate(R.layout.layout_event_header, listView, false);
        // Passing false makes the header unselectable. With a header added, ListView positions sit
        // one ahead of adapter positions.
        listView.addHeaderView(headerView, null, false);

        View footView = LayoutInflater.from(this)
                .inflate(R.layout.layout_event_footer, listView, false);
        listView.addFooterView(footView, null, false);

        // With cache-then-network the callback can run more than once. isLocalCache is not read, so
        // each result simply overwrites the header and the list.
        AppConfig.bizProto.request("/common/calendar",
                BizProtoUtils.Strategy.STRATEGY_CACHE_THEN_NETWORK,
                new BizProtoUtils.LoggingListener() {

                    @Override
                    public void onSucceeded(Map<String, Object> rsp, boolean isLocalCache) {
                        // Turns the loosely typed map into the typed model by converting it to
                        // JSON and back.
                        GetCalendarRspData data = GsonUtils.fromJson(
                                GsonUtils.toJson(rsp),
                                GetCalendarRspData.class);

                        // If the calendar is missing, the header keeps whatever text it already
                        // shows.
                        if (data.calendar != null) {
                            ((TextView) headerView.findViewById(R.id.tv_now_day)).setText(
                                    data.calendar.day);
                            ((TextView) headerView.findViewById(R.id.tv_lunar_day)).setText(
                                    data.calendar.lunar);
                            ((TextView) headerView.findViewById(R.id.tv_lunar_year)).setText(
                                    data.calendar.lunarYear + " " +
                                            data.calendar.animalsYear + " " +
                                            data.calendar.weekday);
                        }

                        // An empty or missing event list keeps the earlier items instead of
                        // clearing them. For example, a cached result with events followed by a
                        // network result with none still shows the cached events.
                        if (!CollectionUtils.isEmpty(data.day_event)) {
                            adapter.setItems(data.day_event);
                        }
                    }
                });

    }

    private void setupAd() {
        AppConfig.AdConfigInfo adConfigInfo = AppConfig.getAdConfigInfo();
        // Without ad config or a calendar position id, no banner is built and bannerView stays
        // null.
        if (adConfigInfo == null ||
                StringUtils.isEmpty(adConfigInfo.calendar_pos_id)) {
            return;
        }

        final ViewGroup adRoot = findViewById(R.id.fl_ad_root);
        final ViewGroup adContainer = findViewById(R.id.fl_ad_container);

        ViewGroup.LayoutParams lp = adRoot.getLayoutParams();
        // Uses the same 6.4 ratio as createBannerLayoutParams but truncates instead of rounding. A
        // value of 1080 gives 168 here against 169 there, before the dp2px(0.5f) term is added.
        lp.height = ((int) (ScreenUtils.getScreenWidth() / 6.4)) +
                SizeUtils.dp2px(0.5f);
        adRoot.setLayoutParams(lp);

        bannerView = new UnifiedBannerView(this,
                adConfigInfo.calendar_pos_id,
                new BannerAdListener() {
                    @Override
                    public void onADReceive() {
                        super.onADReceive();
                        // The fade runs only when the root is hidden, so another receive while it
                        // is already shown does not restart the animation.
                        if (adRoot.getVisibility() == View.GONE) {
                            adRoot.setVisibility(View.VISIBLE);
                            ValueAnimator alphaAni = ValueAnimator.ofFloat(0, 1);
                            alphaAni.addUpdateListener(valueAnimator -> setContainerAlpha(adRoot, valueAnimator));
                            alphaAni.setDuration(300).start();
                        }
                    }

                    // Copies the animator's current value, which runs from 0 to 1 over 300 ms,
                    // into the container's alpha.
                    private static void setContainerAlpha(
                            ViewGroup container,
                            ValueAnimator animation) {
                        Float v = (Float) animation.getAnimatedValue();
                        if (v != null) {
                            container.setAlpha(v);
                        }
                    }

                    @Override
                    public void onADClosed() {
                        super.onADClosed();
                        // Hides the root and resets its alpha to 0, so the next received ad fades
                        // in from transparent.
                        adRoot.setVisibility(View.GONE);
                        adRoot.setAlpha(0);
                    }
                });

        // Clears any earlier child before the new banner is added.
        adContainer.removeAllViews();
        adContainer.addView(bannerView, createBannerLayoutParams());
        // loadAD is called last, once the listener and the layout params are in place.
        bannerView.loadAD();
    }

    private FrameLayout.LayoutParams createBannerLayoutParams() {
        int width = ScreenUtils.getScreenWidth();
        // Rounds instead of truncating. A width of 720 gives 720 / 6.4 = 112.5, which Math.round
        // turns into 113.
        return new FrameLayout.LayoutParams(width,
                Math.round(width / 6.4F));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_calendar;
    }
}
