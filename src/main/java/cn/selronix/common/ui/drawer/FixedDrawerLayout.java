/*
 * Passes touch events to DrawerLayout but catches any Throwable from dispatching or handling them,
 * returning false so the event counts as unconsumed. It mirrors the disallow-intercept flag in a
 * field so that dispatchTouchEvent can lift the flag for a single multi-pointer dispatch and set
 * it again afterwards.
 */
package cn.selronix.common.ui.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * 修复抽屉在多指操作等触摸处理时的崩溃问题
 */
public class FixedDrawerLayout extends DrawerLayout {
    private boolean disallowIntercept;

    public FixedDrawerLayout(Context context) {
        super(context);
    }

    public FixedDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // Children calling this reach the override, so the field records the last value they asked
        // for.
        this.disallowIntercept = disallowIntercept;
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // A new gesture clears the flag in the framework without this override, so the field
            // follows.
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                disallowIntercept = false;
            }
            //多指触屏且禁止拦截时，临时允许拦截后再分发
            //解决崩溃
            if (ev.getPointerCount() > 1 && disallowIntercept) {
                requestDisallowInterceptTouchEvent(false);
                boolean handled = super.dispatchTouchEvent(ev);
                // Restoring true keeps the child's request in force for the events that follow.
                requestDisallowInterceptTouchEvent(true);
                return handled;
            } else {
                return super.dispatchTouchEvent(ev);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only after a caught Throwable.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
