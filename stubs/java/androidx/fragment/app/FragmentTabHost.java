package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;

/**
 * Stand-in for androidx.fragment.app.FragmentTabHost (not served): a TabHost whose tabs are
 * fragments. Switching tabs detaches the fragment of the tab left and attaches (or first creates,
 * by class and with the tab's tag) the fragment of the tab chosen, in the container given to
 * setup. The listener set with setOnTabChangedListener is called after each switch is queued.
 */
public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {
    private static final class Tab {
        final String tag;
        final Class<?> cls;
        final Bundle args;
        Fragment fragment;

        Tab(String tag, Class<?> cls, Bundle args) {
            this.tag = tag;
            this.cls = cls;
            this.args = args;
        }
    }

    private final ArrayList<Tab> mTabs = new ArrayList<>();
    private FragmentManager mManager;
    private int mContainerId;
    private OnTabChangeListener mListener;
    private Tab mShown;
    private boolean mAttached;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup();
        mManager = manager;
        mContainerId = containerId;
        super.setOnTabChangedListener(this);
    }

    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        mListener = listener;
    }

    public void addTab(TabSpec tabSpec, Class<?> cls, Bundle args) {
        // TabHost wants content for each tab; the fragment's view is the real content.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(getContext());
            }
        });
        mTabs.add(new Tab(tabSpec.getTag(), cls, args));
        addTab(tabSpec);
    }

    @Override
    public void onTabChanged(String tabId) {
        if (mAttached) {
            FragmentTransaction ft = switchTo(tabId);
            if (ft != null) {
                ft.commit();
            }
        }
        if (mListener != null) {
            mListener.onTabChanged(tabId);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        FragmentTransaction ft = switchTo(getCurrentTabTag());
        if (ft != null) {
            ft.commit();
            mManager.executePendingTransactions();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    private FragmentTransaction switchTo(String tag) {
        Tab next = null;
        for (Tab tab : mTabs) {
            if (tab.tag.equals(tag)) {
                next = tab;
            }
        }
        if (next == mShown || mManager == null) {
            return null;
        }
        FragmentTransaction ft = mManager.beginTransaction();
        if (mShown != null && mShown.fragment != null) {
            ft.detach(mShown.fragment);
        }
        if (next != null) {
            if (next.fragment == null) {
                try {
                    next.fragment = (Fragment) next.cls.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Unable to instantiate fragment " + next.cls.getName(), e);
                }
                next.fragment.setArguments(next.args);
                ft.add(mContainerId, next.fragment, next.tag);
            } else {
                ft.attach(next.fragment);
            }
        }
        mShown = next;
        return ft;
    }
}
