/*
 * Tracks whether the fragment is really on screen by combining lifecycle callbacks, the hidden
 * flag and the user-visible hint, and turns each change into onFirstVisible, onVisible or
 * onInvisible calls for subclasses. Every path goes through setVisibleState, which ignores repeats
 * and refuses to become visible while a parent BaseFragment is invisible. On becoming visible it
 * updates child BaseFragments in a later main-thread message; on becoming invisible it hides them
 * at once. Nothing becomes visible until onActivityCreated sets viewCreated.
 */
package cn.selronix.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import cn.selronix.common.common.R;

import java.util.List;

public class BaseFragment extends Fragment
{
    private boolean viewCreated;
    private boolean displayed;
    private boolean visibleRequested;
    private boolean visibleState;
    private boolean firstVisit = true;
    private Handler mainHandler;

    private boolean destroyed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_default_ui, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes that arrive before the view exists are dropped here, because
        // onActivityCreated reads the current hint itself.
        if(!viewCreated)
        {
            return;
        }
        if(isVisibleToUser && !visibleState )
        {
            setVisibleState(true);
        }
        else if(!isVisibleToUser && visibleState)
        {
            setVisibleState(false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        if (!isHidden() && getUserVisibleHint())
        {
            setVisibleState(true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        super.onHiddenChanged(hidden);
        setVisibleState(!hidden);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Until the first visible transition, onActivityCreated and hint or hidden changes decide
        // visibility, so resuming does not.
        if (firstVisit)
        {
            return;
        }
        if (!isHidden() && !visibleState && getUserVisibleHint())
        {
            setVisibleState(true);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Mirrors onResume: only a fragment that counts as visible through its hint goes invisible
        // on pause, so a paused, hinted-away page gets no extra onInvisible.
        if (visibleState && getUserVisibleHint())
        {
            setVisibleState(false);
        }
    }

    protected void setVisibleState(boolean visible)
    {
        // 父容器已经不可见,子fragment不允许拥有可见状态
        if (visible && isParentHidden())
        {
            return;
        }
        // Recorded after the parent check, so a request blocked by a hidden parent leaves the
        // previous value.
        visibleRequested = visible;

        if (visibleState == visible)
        {
            return;
        }
        visibleState = visible;
        if (visibleState)
        {
            if (!isAdded())
            {
                return;
            }
            // Runs once per view: onDestroyView resets firstVisit, so a recreated view gets
            // onFirstVisible again.
            if (firstVisit)
            {
                onFirstVisible();
                firstVisit = false;
            }
            markDisplayed();
            onVisible();
            // Children are updated in a later message, after this fragment's onVisible has
            // returned; by then visibleState is already true, so their parent check passes.
            postChildrenVisible();
            visibleRequested = true;
        }
        else
        {
            // Children turn invisible before this fragment's own onInvisible runs.
            setChildrenVisible(false);
            markHidden();
            onInvisible();
            visibleRequested = false;
        }
    }

    /**
     * 通过主线程Handler延后让子fragment可见。
     */
    private void postChildrenVisible() {
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                setChildrenVisible(true);
            }
        });
    }

    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 父容器不可见
     */
    private boolean isParentHidden()
    {
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof BaseFragment)
        {
            // For example, with a BaseFragment parent whose visibleState is false, this returns
            // true and the child's setVisibleState(true) exits at once.
            return !((BaseFragment) parentFragment).getVisibleState();
        }
        return false;
    }

    private boolean getVisibleState()
    {
        return visibleState;
    }

    private void setChildrenVisible(boolean visible)
    {
        if (!isAdded())
        {
            return;
        }
        List<Fragment> childFragments = getChildFragmentManager().getFragments();
        if (childFragments.isEmpty())
        {
            return;
        }
        for (Fragment child : childFragments)
        {
            if (!(child instanceof BaseFragment))
            {
                continue;
            }
            BaseFragment childFragment = (BaseFragment) child;
            if(!childFragment.isAdded())
            {
                continue;
            }
            // Children that are hidden or hinted away are skipped, so showing the parent does not
            // make them visible.
            if (childFragment.isHidden() || !childFragment.getUserVisibleHint())
            {
                continue;
            }
            childFragment.setVisibleState(visible);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
        // Together with viewCreated, this makes a rebuilt view behave like a new one.
        firstVisit = true;
    }

    @Override
    public void onDestroy()
    {
        destroyed = true;
        super.onDestroy();
    }
    private void markDisplayed()
    {
        if (!displayed)
        {
            displayed = true;
        }
    }

    private void markHidden()
    {
        if (displayed)
        {
            displayed = false;
        }
    }
    /// 下列方法留给子类重写
    public void onFirstVisible()
    {
    }

    protected void onVisible()
    {
    }

    protected void onInvisible(){}
}
