/*
 * Dialog click listener that ignores which button was pressed and only closes the dialog.
 */
package listeners;

import android.content.DialogInterface;

/**
 * Button of a dialog that only closes it; {@code mode} tells how.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int mode;

    /**
     * @param mode 2 cancels the dialog (its cancel listener runs), any other value dismisses it
     */
    public DialogButtonListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 2:
                dialog.cancel();
                return;
            default:
                // dismiss closes the dialog without calling its cancel listener.
                dialog.dismiss();
        }
    }
}
