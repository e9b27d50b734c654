/*
 * Switches the editor's touch mode from a radio group choice, shows a tip about it, then closes
 * the dialog.
 */
package net.ixletro.android.zoom;

import android.app.Dialog;
import android.widget.RadioGroup;

class TouchModeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final Edit editor;
    final Dialog dialog;

    TouchModeCheckedListener(Edit editor, Dialog dialog) {
        this.editor = editor;
        this.dialog = dialog;
    }

	public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio ids are compared with mode ordinals; choosing the current mode, such as id 1 while
        // in MOVE, changes nothing and shows no tip.
        for (int m=0; m<editor.touchModeLabels.length; m++)
            if ((checkedId == m) && (m != editor.touchMode.ordinal())) {
                editor.setTouchMode(TouchMode.values()[m]);
                TipCounter.showWarning(editor, 0, R.string.tip_touch_mode, 1);
            }
        // The dialog closes whatever was picked, even an unchanged mode.
        dialog.dismiss();
    }
}
