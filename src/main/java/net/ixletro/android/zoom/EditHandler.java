/*
 * Delivers the editor's delayed long-press. Message 0 gives haptic feedback, then opens the
 * new-element menu when nothing is selected, or the element menu when the last touch lies on the
 * selected element.
 */
package net.ixletro.android.zoom;

import android.os.Handler;
import android.os.Message;
import android.view.HapticFeedbackConstants;

import java.lang.ref.WeakReference;

class EditHandler extends Handler {
    /**
     * Weak so a pending delayed message does not keep the editor alive.
     */
    WeakReference editorRef;

    EditHandler(Edit edit) {
        editorRef= new WeakReference(edit);
    }

	@Override
	public void handleMessage(Message msg) {
        int h = msg.what;
		Edit edit = (Edit)editorRef.get();
		// The editor may be gone by now: then there is nothing to press.
		if (edit == null)
			return;
		// The slot for this message code is cleared before acting, marking the delay as fired.
		edit.delayHandlers[h] = null;

		switch (h) {
			case 0:
				edit.containerLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);

				int elementIndex = edit.findElementAt(edit.toLayoutX(edit.lastTouchX), edit.toLayoutY(edit.lastTouchY));

				if (edit.selectedIndex == -1)
					edit.showNewElementMenu(edit.touchDownX, edit.touchDownY);
				else if (elementIndex == edit.selectedIndex)
					edit.showElementMenu();

				// After the long-press, no element stays active, and the selected one is redrawn.
				edit.activeIndex = -1;
				edit.drawElement(edit.selectedIndex, true);
				break;
		}
	}
}
