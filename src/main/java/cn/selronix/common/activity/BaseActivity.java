/*
 * Builds each page's content view and reports every lifecycle step to shared listeners. onCreate
 * installs an optional view factory, runs the platform create, then calls the overridable
 * initContent. initContent applies the status bar flag and sets the layout from getLayoutResId.
 * setContentView checks the class for a PageTitle annotation and, when one is present, stacks a
 * navigation bar above the page layout. Each lifecycle callback calls super and then forwards the
 * event to the ActivityLifecycleDispatcher singleton, while the visible flag follows create,
 * start, stop and activity results.
 */
package cn.selronix.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.selronix.common.annotation.PageTitle;
import cn.selronix.common.ViewFactoryProvider;
import cn.selronix.common.lifecycle.ActivityLifecycleDispatcher;
import cn.selronix.common.common.R;

import com.blankj.utilcode.util.BarUtils;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Set only when the layout contains a view with the content_view id; otherwise it stays null.
     */
    protected ViewGroup contentView;
    /**
     * The page's own layout as inflated under the navigation bar; it is assigned only on the
     * annotated path of setContentView.
     */
    protected View pageContent;
    /**
     * Null unless setContentView took the annotated path, which is why setNavTitle checks it.
     */
    protected TextView titleView;

    /**
     * Set true on create, start and activity results, and false on stop.
     */
    private boolean visible;

    public boolean isVisible() {
        return visible;
    }

    /**
     * Default layout for subclasses that do not override this; an override returning 0 makes
     * initContent skip setContentView.
     */
    protected int getLayoutResId() {
        if (useFitSystemLayout()) {
            return R.layout.activity_linearlayout_with_fitsystem;
        } else {
            return R.layout.activity_linearlayout;
        }
    }

    protected void setNavTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected void addRightButton(View button) {
        // This container is part of the navigation bar layout, which is added only for classes
        // carrying PageTitle.
        LinearLayout rightButtons = findViewById(R.id.nav_right_buttons);
        if (button != null) {
            rightButtons.addView(button);
        }
    }

    /**
     * Final, so subclasses set up their page in initContent instead.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The factory is installed before super.onCreate and before any layout is inflated, so
        // views inflated later through this inflater pass through it.
        LayoutInflater.Factory2 factory = ViewFactoryProvider.Holder.createFactory();
        if (factory != null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            inflater.setFactory2(factory);
        }

        // If the platform create throws, the screen finishes at once and skips initContent and the
        // create dispatch.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception ex) {
            finish();
            return;
        }
        visible = true;
        initContent();

        // 分发 create 事件
        ActivityLifecycleDispatcher dispatcher = ActivityLifecycleDispatcher.getInstance();
        dispatcher.dispatchCreate(this, savedInstanceState);
    }

    protected void initContent() {
        if (isStatusBarTransparent()) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // getLayoutResId is called twice here, so an override should return the same id on each
        // call.
        if (getLayoutResId() != 0) {
            setContentView(getLayoutResId());

            View contentView = findViewById(R.id.content_view);
            if (contentView != null) {
                this.contentView = (ViewGroup) contentView;
            }
        }
    }

    @Override
    public void setContentView(int layoutResID) {
        // Reads the annotation from the runtime class, so it applies to the subclass that declares
        // it; without one the layout is set as it is.
        PageTitle titleAnnotation = getClass().getAnnotation(PageTitle.class);
        if (titleAnnotation == null) {
            super.setContentView(layoutResID);
            return;
        }

        // Annotated pages get a transparent status bar with light-mode icons before the navigation
        // bar is built.
        BarUtils.transparentStatusBar(this);
        BarUtils.setStatusBarLightMode(this, true);

        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = LayoutInflater.from(this);

        // The root is passed only to supply layout params; the bar is added by hand first, so it
        // sits above the page content in the vertical root.
        View navBar = inflater.inflate(R.layout.navigation_bar, rootLayout, false);

        rootLayout.addView(navBar);
        BarUtils.setStatusBarCustom(navBar.findViewById(R.id.nav_status_bar));

        titleView = navBar.findViewById(R.id.nav_title);
        if (titleView != null) {
            titleView.setText(titleAnnotation.title());
        }
        if (titleAnnotation.showBack()) {
            View backButton = navBar.findViewById(R.id.nav_left_button);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this::onBackClicked);
        }

        pageContent = inflater.inflate(layoutResID, rootLayout, false);
        rootLayout.addView(pageContent);

        // This is the View overload, not the int one, so it does not re-enter this method.
        setContentView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void onBackClicked(View button) {
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        visible = true;

        // 分发 start 事件
        ActivityLifecycleDispatcher dispatcher = ActivityLifecycleDispatcher.getInstance();
        dispatcher.dispatchStart(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // 分发 resume 事件
        ActivityLifecycleDispatcher dispatcher = ActivityLifecycleDispatcher.getInstance();
        dispatcher.dispatchResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // 分发 pause 事件
        ActivityLifecycleDispatcher dispatcher = ActivityLifecycleDispatcher.getInstance();
        dispatcher.dispatchPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        visible = false;

        // 分发 stop 事件
        ActivityLifecycleDispatcher dispatcher = ActivityLifecycleDispatcher.getInstance();
        dispatcher.dispatchStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 分发 destroy 事件
        ActivityLifecycleDispatcher dispatcher = ActivityLifecycleDispatcher.getInstance();
        dispatcher.dispatchDestroy(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 分发 activityResult 事件
        ActivityLifecycleDispatcher dispatcher = ActivityLifecycleDispatcher.getInstance();
        dispatcher.dispatchActivityResult(this, requestCode, resultCode, data);
        visible = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // 分发 saveInstanceState 事件
        ActivityLifecycleDispatcher dispatcher = ActivityLifecycleDispatcher.getInstance();
        dispatcher.dispatchSaveInstanceState(this, outState);
    }

    /**
     * Defaults to true, which makes initContent add the translucent status flag; override it to
     * keep an opaque bar.
     */
    protected boolean isStatusBarTransparent() {
        return true;
    }

    /**
     * Chooses between the two default layouts in getLayoutResId; it has no effect on subclasses
     * that override that method.
     */
    protected boolean useFitSystemLayout() {
        return false;
    }
}
