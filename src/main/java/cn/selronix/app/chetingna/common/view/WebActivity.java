/*
 * Shows a URL in an AdvancedWebView on a page titled from the launch intent. launch packs the
 * title and url extras, initContent reads them back, and the lifecycle and activity-result
 * callbacks are forwarded to the web view.
 */
package cn.selronix.app.chetingna.common.view;

import android.content.Context;
import android.content.Intent;

import cn.selronix.app.chetingna.R;
import cn.selronix.common.activity.BaseActivity;
import cn.selronix.common.annotation.PageTitle;

import im.delight.android.webview.AdvancedWebView;

@PageTitle(title = "详情")
public class WebActivity extends BaseActivity {
    private AdvancedWebView webView;

    public static void launch(Context context, String title, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void initContent() {
        super.initContent();
        setNavTitle(getIntent().getStringExtra("title"));
        webView = findViewById(R.id.web_view);
        // Stops the page from loading insecure http resources into a secure https page.
        webView.setMixedContentAllowed(false);
        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_web;
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        // The web view is paused before the activity's own onPause and destroyed before its
        // onDestroy, the reverse of the order used in onResume.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        webView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Forwarded so the web view can receive results from activities it starts, such as a file
        // chooser.
        webView.onActivityResult(requestCode, resultCode, intent);
    }
}
