/*
 * Non-cancelable yes/no dialog confirming an import. newInstance stores the full flag in the
 * arguments, so it survives re-creation. onCreateDialog picks the message from that flag and
 * routes Yes to confirmImport(full) and No to abortImport on the target fragment.
 */
package com.valbeno.android.mycar.activity.admin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.valbeno.android.mycar.activity.R;

/**
 * Asks to confirm a full or merge import; the answer goes to the target {@link ImportExportProcessingFragment}.
 */
public class ImportExportProcessConfirmDialogFragment extends DialogFragment {
    private static final String FULL = "full";

    public static ImportExportProcessConfirmDialogFragment newInstance(boolean full) {
        ImportExportProcessConfirmDialogFragment frag = new ImportExportProcessConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean(FULL, full);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final boolean full = getArguments().getBoolean(FULL);
        // The caller must set an ImportExportProcessingFragment as target before showing;
        // otherwise the cast fails or the button handlers hit null.
        final ImportExportProcessingFragment target = (ImportExportProcessingFragment) getTargetFragment();
        // With cancel disabled, back or an outside tap cannot close the dialog, so the target only
        // hears back through the Yes or No button.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.are_you_sure)
                .setMessage(full ? R.string.import_are_you_sure : R.string.import_merge_are_you_sure)
                .setPositiveButton(R.string.yes, (dialog, which) -> target.confirmImport(full))
                .setNegativeButton(R.string.no, (dialog, which) -> target.abortImport())
                .create();
    }
}
