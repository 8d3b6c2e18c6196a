/*
 * Casts dialog and view according to mode on every click; only mode 3 is handled, and other modes
 * ignore the click.
 */
package widgets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

/**
 * Click on a view inside a dialog; {@code mode} selects the behaviour.
 */
public final class ViewClickHandler implements View.OnClickListener {
    public final int mode;
    public final Object dialog;
    public final Object view;

    public ViewClickHandler(int mode, Object dialog, Object view) {
        this.mode = mode;
        this.dialog = dialog;
        this.view = view;
    }

    @Override
    public final void onClick(View clicked) {
        switch (this.mode) {
            // Reads the box's state at click time, so unticking disables the positive button
            // again.
            case 3:
                // The disclaimer can be accepted only while its check box is ticked.
                ((AlertDialog) this.dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(((CheckBox) this.view).isChecked());
                return;
        }
    }
}
