/*
 * Wraps a Dialog whose inflated layout holds one text view, styled and sized in the constructor
 * from values the side bar passes in. showText updates the text and shows the dialog only if it is
 * hidden, so a drag across letters reuses one window. dismiss hides it only while it is showing.
 */
package cn.selronix.common.ui.sidebar;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selronix.common.common.R;

/**
 * 侧边栏提示框
 */
public class SideBarHintDialog {
    private final Dialog dialog;
    private final TextView contentView;

    public SideBarHintDialog(Context context, int width, int height, int textColor, float textSize, Drawable background) {
        dialog = new Dialog(context, R.style.SideBarDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_side_bar, null);
        RelativeLayout container = view.findViewById(R.id.rl_dialog_container);
        contentView = view.findViewById(R.id.tv_dialog_content);

        container.setBackground(background);
        contentView.setTextColor(textColor);
        // textSize comes in pixels, as read with getDimension.
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        dialog.getWindow().setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        // A transparent window background leaves the container's drawable as the only visible
        // backdrop.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0); //消除边距

        WindowManager.LayoutParams lp = window.getAttributes();
        // Width and height are pixel sizes, which the caller reads with getDimensionPixelSize.
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        dialog.setContentView(view);
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showText(String text) {
        if (contentView != null) {
            // The text is changed even while the dialog is already showing, so the shown letter
            // follows the drag.
            contentView.setText(text);
        }

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }
}
