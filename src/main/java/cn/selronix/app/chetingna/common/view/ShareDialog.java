/*
 * Shows a full-width sheet anchored to the bottom of the screen, with four share targets and a
 * cancel button. onCreateView inflates the layout into rootView, onActivityCreated fills each
 * target row's icon and label and wires its click, and onStart sizes and positions the window. A
 * click on any target dismisses the dialog first and then forwards the event to the ShareListener
 * if one was set; cancel only dismisses.
 */
package cn.selronix.app.chetingna.common.view;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selronix.app.chetingna.R;

public class ShareDialog extends DialogFragment {
    /**
     * Optional; when it is null, target clicks still dismiss the dialog but report nothing.
     */
    private ShareListener listener;
    private View rootView;

    public ShareDialog() {
    }

    public void setShareListener(ShareListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Color 0 makes the window background transparent so only the layout draws; the no-title
        // request has to come before the dialog's content is set, which happens after this method
        // returns.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.dialog_share, container, false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width comes from the activity's display metrics so the sheet spans the screen, while the
        // height keeps the window's current attribute value.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = getDialog().getWindow();
        window.setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        window.setGravity(Gravity.BOTTOM);
        getDialog().getWindow().setWindowAnimations(R.style.share_dialog_style);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // rootView was assigned in onCreateView, which runs before this callback, so the lookups
        // below find the inflated views.
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        // All four rows reuse one item layout, so each row's icon and label are looked up inside
        // that row by the shared ids share_app_icon and share_app_name.
        View wxView = rootView.findViewById(R.id.lt_share_wx);
        ImageView wxLogo = wxView.findViewById(R.id.share_app_icon);
        wxLogo.setImageResource(R.drawable.wx_share_icon);
        TextView wxName = wxView.findViewById(R.id.share_app_name);
        wxName.setText("微信好友");
        wxView.setOnClickListener(this::onWechatClick);
        View momentsView = rootView.findViewById(R.id.lt_share_moments);
        ImageView momentsLogo = momentsView.findViewById(R.id.share_app_icon);
        momentsLogo.setImageResource(R.drawable.wx_moments_share_icon);
        TextView momentsName = momentsView.findViewById(R.id.share_app_name);
        momentsName.setText("朋友圈");
        momentsView.setOnClickListener(this::onMomentsClick);
        View qqView = rootView.findViewById(R.id.lt_share_qq);
        ImageView qqLogo = qqView.findViewById(R.id.share_app_icon);
        qqLogo.setImageResource(R.drawable.qq_share_icon);
        TextView qqName = qqView.findViewById(R.id.share_app_name);
        qqName.setText("QQ好友");
        qqView.setOnClickListener(this::onQqClick);
        View qzoneView = rootView.findViewById(R.id.lt_share_qzone);
        ImageView qzoneLogo = qzoneView.findViewById(R.id.share_app_icon);
        qzoneLogo.setImageResource(R.drawable.qq_qzone_share_icon);
        TextView qzoneName = qzoneView.findViewById(R.id.share_app_name);
        qzoneName.setText("QQ空间");
        qzoneView.setOnClickListener(this::onQzoneClick);
    }

    /**
     * 取消按钮点击事件
     *
     * @param view 控件对象
     */
    private void onCancelClick(View view) {
        dismiss();
    }

    /**
     * 微信分享点击事件
     *
     * @param view 控件对象
     */
    private void onWechatClick(View view) {
        // The dialog dismisses itself before calling out, so it is already closing when the
        // listener acts.
        dismiss();
        if (listener != null) {
            listener.onWechatShare();
        }
    }

    /**
     * 朋友圈分享点击事件
     *
     * @param view 控件对象
     */
    private void onMomentsClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onMomentsShare();
        }
    }

    /**
     * QQ分享点击事件
     *
     * @param view 控件对象
     */
    private void onQqClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onQqShare();
        }
    }

    /**
     * QQ空间分享点击事件
     *
     * @param view 控件对象
     */
    private void onQzoneClick(View view) {
        dismiss();
        if (listener != null) {
            listener.onQzoneShare();
        }
    }
}
