package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Stand-in for androidx.fragment.app.DialogFragment (not served): a fragment shown in a Dialog.
 * The dialog is made before onCreateView, holds the view onCreateView returns, shows while the
 * fragment is started, and its dismissal removes the fragment.
 */
public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    public static final int STYLE_NORMAL = 0;

    private int mTheme;
    private Dialog mDialog;
    private boolean mDismissed = true;

    public DialogFragment() {
    }

    /** Only STYLE_NORMAL is used here; theme (if not 0) is the dialog's theme. */
    public void setStyle(int style, int theme) {
        if (theme != 0) {
            mTheme = theme;
        }
    }

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            onDismiss(mDialog);
        } else {
            removeSelf();
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), mTheme);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        removeSelf();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDialog != null) {
            mDialog.hide();
        }
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        if (mDialog != null) {
            return LayoutInflater.from(mDialog.getContext());
        }
        return super.getLayoutInflater(savedInstanceState);
    }

    private void removeSelf() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mFragmentManager != null) {
            mFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    void performCreateView(ViewGroup container) {
        mDialog = onCreateDialog(null);
        mDialog.setOnDismissListener(this);
        super.performCreateView(null);
        if (mView != null) {
            mDialog.setContentView(mView);
        }
    }

    @Override
    void performDestroyView() {
        super.performDestroyView();
        if (mDialog != null) {
            Dialog dialog = mDialog;
            boolean closedByUser = mDismissed;
            // Removed by other means (back stack, activity end): close the dialog here while
            // the fragment is still attached.
            mDismissed = true;
            dialog.setOnDismissListener(null);
            dialog.dismiss();
            if (!closedByUser) {
                onDismiss(dialog);
            }
            mDialog = null;
        }
    }
}
