/*
 * Cycles a list of tagged text items through a ViewSwitcher with a push-up animation, advancing
 * every five seconds while more than one item is present. showNextItem writes an item into the
 * hidden child, flips to it and schedules a tick on SwitcherHandler, whose message calls
 * showNextItem again. setSwitcherLayout must install the factory before any item is shown, because
 * setText reads the children of getNextView.
 */
package cn.selronix.app.chetingna.common.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.main.model.SwitcherItem;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TextSwitcherView extends ViewSwitcher {
    private final List<SwitcherItem> items = new ArrayList<>();
    /**
     * Index of the next item to show; after each flip in a multi-item list it points one past the
     * displayed item.
     */
    private int currentIndex = 0;
    private SwitcherHandler handler;

    public TextSwitcherView(Context context) {
        super(context);
        initView(context);
    }

    public TextSwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setInAnimation(context, R.anim.push_up_in);
        setOutAnimation(context, R.anim.push_up_out);
        handler = new SwitcherHandler(this);
    }

    private View createChildView(int layoutId) {
        // Inflated without a parent, so the layout root's own layout params are not applied; the
        // switcher's factory adds the returned view itself.
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    public void setSwitcherLayout(int layoutId) {
        setFactory(() -> createChildView(layoutId));
    }

    /**
     * Only a previous list of at most one item, which schedules no tick, starts the cycle.
     * Otherwise currentIndex is kept and wraps at the next showNextItem.
     */
    public void setSwitcherItems(List<SwitcherItem> items) {
        boolean isSwitching = this.items.size() > 1;
        this.items.clear();
        this.items.addAll(items);
        if (!isSwitching) {
            startSwitching();
        }
    }

    /**
     * currentIndex already points past the shown item, so the item before it is returned. Index 0
     * maps to the last item, which covers a one-item list, and so does an index past a list that
     * got shorter, until the next showNextItem wraps it.
     */
    public SwitcherItem getCurrentItem() {
        if (CollectionUtils.isEmpty(this.items)) {
            return null;
        }
        if (currentIndex == 0 || currentIndex > items.size()) {
            return items.get(items.size() - 1);
        }
        return items.get(currentIndex - 1);
    }

    private void setText(SwitcherItem item) {
        // The item layout's root must be a ViewGroup whose first child is the tag TextView and
        // whose second child is the content TextView; an empty tag hides the first child.
        TextView tag = (TextView) ((ViewGroup) getNextView()).getChildAt(0);
        if (StringUtils.isEmpty(item.tag)) {
            tag.setVisibility(GONE);
        } else {
            tag.setText(item.tag);
            tag.setVisibility(VISIBLE);
        }
        TextView txv = (TextView) ((ViewGroup) getNextView()).getChildAt(1);
        txv.setText(item.content);
        showNext();
    }

    public void startSwitching() {
        showNextItem();
    }

    public void stopSwitching() {
        handler.removeCallbacksAndMessages(null);
    }

    private void showNextItem() {
        if (items.isEmpty()) {
            return;
        }

        if (currentIndex >= items.size()) {
            currentIndex = 0;
        }

        // Drops any pending tick so that a manual start or a new list does not leave two timers
        // running.
        handler.removeCallbacksAndMessages(null);
        setText(items.get(currentIndex));

        // A single item is shown once and never rescheduled, so currentIndex stays at 0.
        if (items.size() > 1) {
            currentIndex++;
            handler.sendEmptyMessageDelayed(0, 5000);
        }
    }

    private static class SwitcherHandler extends Handler {
        /**
         * Held weakly so a queued message does not keep a detached view alive; once the view is
         * collected, a tick does nothing.
         */
        private final WeakReference<TextSwitcherView> viewRef;

        public SwitcherHandler(TextSwitcherView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TextSwitcherView view = viewRef.get();
            if (view != null) {
                view.showNextItem();
            }
        }
    }
}
