package app.location2;

import android.app.AlertDialog;
import android.content.DialogInterface;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public DialogShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Disable the positive button.
     */
    @Override
    public final void onShow(DialogInterface dialog) {
        // Buttons exist only once the dialog is shown, hence the show listener.
        this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }
}
