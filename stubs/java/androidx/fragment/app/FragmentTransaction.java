package androidx.fragment.app;

import java.util.ArrayList;

/**
 * Stand-in for androidx.fragment.app.FragmentTransaction (not served): a list of fragment
 * operations that commit() runs on the main looper; with addToBackStack the back stack keeps it
 * so a pop undoes it.
 */
public class FragmentTransaction {
    private static final int ADD = 1;
    private static final int REPLACE = 2;
    private static final int REMOVE = 3;
    private static final int DETACH = 4;
    private static final int ATTACH = 5;

    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;

        Op(int cmd, Fragment fragment, int containerId) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
        }
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<>();
    /** The operations as run (a replace becomes its removes and an add), for reverse(). */
    private final ArrayList<Op> mDone = new ArrayList<>();
    private boolean mAddToBackStack;
    private boolean mCommitted;
    String mName;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return add(0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return add(containerViewId, fragment, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return op(ADD, containerViewId, fragment, tag);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return op(REPLACE, containerViewId, fragment, null);
    }

    public FragmentTransaction remove(Fragment fragment) {
        mOps.add(new Op(REMOVE, fragment, fragment.mContainerId));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        mOps.add(new Op(DETACH, fragment, fragment.mContainerId));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mOps.add(new Op(ATTACH, fragment, fragment.mContainerId));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        mName = name;
        return this;
    }

    public void commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mManager.enqueue(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    public void commitAllowingStateLoss() {
        commit();
    }

    private FragmentTransaction op(int cmd, int containerViewId, Fragment fragment, String tag) {
        if (tag != null) {
            fragment.mTag = tag;
        }
        if (containerViewId != 0) {
            fragment.mContainerId = containerViewId;
        }
        mOps.add(new Op(cmd, fragment, containerViewId));
        return this;
    }

    void execute() {
        mDone.clear();
        for (Op op : mOps) {
            if (op.cmd == REPLACE) {
                for (Fragment old : mManager.getFragments()) {
                    if (old != op.fragment && old.mContainerId == op.containerId) {
                        mDone.add(new Op(REMOVE, old, op.containerId));
                    }
                }
                mDone.add(new Op(ADD, op.fragment, op.containerId));
            } else {
                mDone.add(op);
            }
        }
        if (mAddToBackStack) {
            for (Op op : mDone) {
                op.fragment.mBackStackNesting++;
            }
        }
        for (Op op : mDone) {
            switch (op.cmd) {
                case ADD:
                    mManager.addFragment(op.fragment);
                    break;
                case REMOVE:
                    mManager.removeFragment(op.fragment);
                    break;
                case DETACH:
                    mManager.detachFragment(op.fragment);
                    break;
                default:
                    mManager.attachFragment(op.fragment);
                    break;
            }
        }
        if (mAddToBackStack) {
            mManager.pushBackStack(this);
        }
    }

    /** Undoes this transaction when it is popped off the back stack. */
    void reverse() {
        for (Op op : mDone) {
            op.fragment.mBackStackNesting--;
        }
        for (int i = mDone.size() - 1; i >= 0; i--) {
            Op op = mDone.get(i);
            switch (op.cmd) {
                case ADD:
                    mManager.removeFragment(op.fragment);
                    break;
                case REMOVE:
                    mManager.addFragment(op.fragment);
                    break;
                case DETACH:
                    mManager.attachFragment(op.fragment);
                    break;
                default:
                    mManager.detachFragment(op.fragment);
                    break;
            }
        }
    }
}
