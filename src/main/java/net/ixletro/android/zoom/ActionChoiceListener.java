/*
 * Dispatches a pick from a click-action list dialog to the matching operation on the EditElement
 * activity it holds. The picked label is compared, one after another, against localized strings
 * from that activity, so items must hold exactly those resource texts. Some branches apply an
 * action at once, while others open a further dialog, picker or activity that completes the choice
 * later.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;
import android.content.Intent;

class ActionChoiceListener implements DialogInterface.OnClickListener
{
    /**
     * Labels in the order the dialog shows them; the item index passed to onClick indexes this
     * array.
     */
    final String[] items;
    final EditElement element;

    ActionChoiceListener(EditElement e, String[] passed_items) { element = e; items = passed_items; }

    public void onClick(DialogInterface dialog, int item)
    {
        // Matching goes by text, not position, so reordering items does not change which branch
        // runs; a label that matches nothing reaches the error log at the end.
        final String iStr = items[item];

        if (iStr.equals(element.getString(R.string.ml_action_task)))
        {
            element.pickTaskerIntent();
        }
        else if (iStr.equals(element.getString(R.string.ml_action_broadcast)))
        {
            element.applyAction(new BroadcastAction());
        }
        else if (iStr.equals(element.getString(R.string.ml_action_load_app)))
        {
            element.showDialog(10);
        }
        else if (iStr.equals(element.getString(R.string.ml_action_edit)))
        {
            element.applyAction(new EditAction());
        }
        else if (iStr.equals(element.getString(R.string.ml_action_setting_dialog)))
        {
            element.showActionSettingDialog();
        }
        else if (iStr.equals(element.getString(R.string.ml_action_attr)))
        {
            element.openClickActionAttr();
        }
        else if (iStr.equals(element.getString(R.string.ml_action_wifi)))
        {
            // The value dialog opens only when the availability check passes; otherwise an error
            // is shown and no action is applied.
            if (WifiToggle.isWifiAvailable(element))
                element.showNewValueDialog(0);
            else
                Messages.showErrorRes(element, R.string.f_no_wifi);
        }
        else if (iStr.equals(element.getString(R.string.ml_action_shortcut)))
        {
            // Starting the shortcut-creation intent can throw when nothing handles it, and the
            // catch turns that into an error message; any result returns to the activity with
            // request code 5.
            try
            {
                element.startActivityForResult(
                    new Intent(Intent.ACTION_CREATE_SHORTCUT),
                    5);
            }
            catch (Exception e)
            {
                Messages.showErrorRes(element, R.string.f_no_shortcuts);
            }
        }
        else if (iStr.equals(element.getString(R.string.ml_action_bluetooth)))
        {
            if (BluetoothToggle.isBluetoothAvailable(element))
                element.showNewValueDialog(1);
            else
                Messages.showErrorRes(element, R.string.f_no_bt);
        }
        else if (iStr.equals(element.getString(R.string.ml_action_none)))
        {
            // Removes only the action at position 0, and only if one exists, but refreshes the
            // action text in either case.
            final Element current = element.zoomElement.getCurrentElement();
            if (current.hasActions())
                current.removeAction(0);
            element.updateActionText();
        }
        else
            AppLog.error("EE", "unknown click action: " + iStr);
    }
}
