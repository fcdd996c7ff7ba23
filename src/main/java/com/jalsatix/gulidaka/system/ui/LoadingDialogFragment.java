package com.jalsatix.gulidaka.system.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.jalsatix.gulidaka.R;

/**
 * Modal spinner shown while an upload runs. The back key and outside touches do not close it;
 * only dismiss() does, and dismiss() may be called more than once.
 */
public class LoadingDialogFragment extends DialogFragment {

    public LoadingDialogFragment() {
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // No title bar and a transparent window background, so only the content of dialog_loading
        // shows, without the default dialog frame.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * The upload answers may arrive after the screen saved its state, so the removal must not
     * require the state to be unsaved.
     */
    @Override
    public void dismiss() {
        dismissAllowingStateLoss();
    }
}
