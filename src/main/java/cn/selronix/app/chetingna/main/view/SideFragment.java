/*
 * Builds a side menu whose rows open the car list, parking records, feedback, a share dialog and
 * two web documents, and shows the app version and stored record counts. The counts are read from
 * ObjectBox boxes and recomputed when the view is created and whenever a String event is posted on
 * EventBus. The fragment registers for these events in onCreate and unregisters in onDestroy. Its
 * reported visibility combines the user-visible hint with a menuVisible flag set through
 * setMenuVisible.
 */
package cn.selronix.app.chetingna.main.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selronix.app.chetingna.AppDatabase;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.car.model.CarItem;
import cn.selronix.app.chetingna.car.view.MyCarListActivity;
import cn.selronix.app.chetingna.common.view.ShareDialog;
import cn.selronix.app.chetingna.common.view.ShareListener;
import cn.selronix.app.chetingna.common.view.WebActivity;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem;
import cn.selronix.app.chetingna.parking.view.ParkingRecordActivity;
import cn.selronix.common.fragment.BaseFragment;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.AppUtils;

import io.objectbox.Box;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SideFragment extends BaseFragment {
    /**
     * Kept as fields because refreshRecordCounts rewrites their description text after the view is
     * created.
     */
    private View carItemView;
    private View historyItemView;

    /**
     * Re-applies the current hint, so a new flag value takes effect at once instead of waiting for
     * the next hint change.
     */
    public void setMenuVisible(boolean visible) {
        menuVisible = visible;
        setVisibleState(getUserVisibleHint());
    }

    @Override
    protected void setVisibleState(boolean isVisible) {
        // The base class sees true only when both flags are true. For example, a visible page with
        // the menu closed passes false.
        super.setVisibleState(isVisible && menuVisible);
    }

    /**
     * Starts false, so the fragment reports hidden until setMenuVisible(true) is called.
     */
    private boolean menuVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, which ties event delivery to
        // the fragment's lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.side_menu, container,
                false);

        // carItemView and historyItemView must be assigned before refreshRecordCounts runs,
        // because it reads both of them.
        carItemView = view.findViewById(R.id.menu_item_car);
        ((TextView) carItemView.findViewById(R.id.tv_menu_item)).setText("我的爱车");
        ((ImageView) carItemView.findViewById(R.id.iv_menu_item)).setImageResource(R.drawable.car_menu_icon);
        carItemView.setOnClickListener(this::openCarList);

        historyItemView = view.findViewById(R.id.menu_item_history);
        ((TextView) historyItemView.findViewById(R.id.tv_menu_item)).setText("停车记录");
        ((ImageView) historyItemView.findViewById(R.id.iv_menu_item)).setImageResource(R.drawable.history_menu_icon);
        historyItemView.setOnClickListener(this::openParkingRecords);

        View feedbackItemView = view.findViewById(R.id.menu_item_feedback);
        ((TextView) feedbackItemView.findViewById(R.id.tv_menu_item)).setText("用户反馈");
        ((ImageView) feedbackItemView.findViewById(R.id.iv_menu_item)).setImageResource(R.drawable.feedback_menu_icon);
        feedbackItemView.setOnClickListener(this::openFeedback);

        View shareItemView = view.findViewById(R.id.menu_item_invite);
        ((TextView) shareItemView.findViewById(R.id.tv_menu_item)).setText("邀请好友");
        ((ImageView) shareItemView.findViewById(R.id.iv_menu_item)).setImageResource(R.drawable.share_menu_icon);
        shareItemView.setOnClickListener(this::openShareDialog);

        View termItemView = view.findViewById(R.id.menu_item_term);
        ((TextView) termItemView.findViewById(R.id.tv_menu_item)).setText("用户协议");
        ((ImageView) termItemView.findViewById(R.id.iv_menu_item)).setImageResource(R.drawable.service_menu_icon);
        termItemView.setOnClickListener(this::openUserTerms);

        View privacyItemView = view.findViewById(R.id.menu_item_privacy);
        ((TextView) privacyItemView.findViewById(R.id.tv_menu_item)).setText("隐私政策");
        ((ImageView) privacyItemView.findViewById(R.id.iv_menu_item)).setImageResource(R.drawable.privacy_menu_icon);
        privacyItemView.setOnClickListener(this::openPrivacyPolicy);

        ((TextView) view.findViewById(R.id.tv_app_version)).setText("v" + AppUtils.getAppVersionName() + "(" + AppUtils.getAppVersionCode() + ")");

        // Fills in the counts once both item views exist.
        refreshRecordCounts();
        return view;
    }

    /**
     * This handler and the ones below ignore the clicked view and start their screen from the host
     * activity.
     */
    private void openCarList(View view) {
        MyCarListActivity.launch(getActivity());
    }

    private void openParkingRecords(View view) {
        ParkingRecordActivity.launch(getActivity());
    }

    private void openFeedback(View view) {
        WebActivity.launch(getActivity(), "用户反馈", "https://support.qq.com/product/YOUR_PRODUCT_ID");
    }

    private void openShareDialog(View view) {
        showShareDialog();
    }

    private void openUserTerms(View view) {
        WebActivity.launch(getActivity(), "用户协议", "https://www.app.example/user_term.html");
    }

    private void openPrivacyPolicy(View view) {
        WebActivity.launch(getActivity(), "隐私政策", "https://www.app.example/privacy_policy.html");
    }

    /**
     * Any posted String triggers a refresh because the message text is ignored. As a sticky
     * subscriber it also receives the last posted String when it registers, and delivery on the
     * main thread lets it update the TextViews directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    public void onReceiveMsg(String message) {
        refreshRecordCounts();
    }

    /**
     * Counts every stored CarItem and ParkingRecordItem and shows each total as a bracketed record
     * count. For example, 3 stored cars gives （3条记录）.
     */
    private void refreshRecordCounts() {
        TextView carDescView = carItemView.findViewById(R.id.tv_menu_desc);
        Box<CarItem> carBox = AppDatabase.getBoxStore().boxFor(CarItem.class);
        if (carBox.count() == 0) {
            carDescView.setText("（0条记录）");
        } else {
            carDescView.setText("（" + carBox.count() + "条记录）");
        }

        TextView historyDescView = historyItemView.findViewById(R.id.tv_menu_desc);
        Box<ParkingRecordItem> recordBox = AppDatabase.getBoxStore().boxFor(ParkingRecordItem.class);
        if (recordBox.count() == 0) {
            historyDescView.setText("（0条记录）");
        } else {
            historyDescView.setText("（" + recordBox.count() + "条记录）");
        }
    }

    private void showShareDialog() {
        // A new dialog is built on each tap, so no listener state carries over from an earlier
        // one.
        ShareDialog shareDialog = new ShareDialog();
        // 设置 Dialog 中条目点击回调
        shareDialog.setShareListener(new ShareListener() {
            // Each share option only shows a short toast naming it, and nothing is sent.
            @Override
            public void onQqShare() {
                showToast("QQ");
            }

            @Override
            public void onQzoneShare() {
                showToast("QZone");
            }

            @Override
            public void onWechatShare() {
                showToast("WX");
            }

            @Override
            public void onMomentsShare() {
                showToast("WXCircle");
            }
        });
        // Uses the host activity's framework fragment manager. requireActivity throws if the
        // fragment is not attached.
        shareDialog.show(requireActivity().getFragmentManager(),
                "Share");
    }

    private void showToast(String tip) {
        ToastUtils.showShort(tip);
    }

}
