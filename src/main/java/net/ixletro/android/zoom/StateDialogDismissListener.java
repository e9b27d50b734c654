/*
 * Turns the result of a closed state edit dialog into either a changed condition or a new element
 * for the widget being edited. When the dialog was not cancelled, an existing index whose type is
 * unchanged only has condition 0 replaced. Otherwise a fresh element of the selected type gets the
 * condition and either replaces the state at index or is added. The index and type captured at
 * construction choose the path, with -1 meaning no existing state.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;

/*
if cancelled, do nothing

otherwise:
	if (type unchanged && index != -1)
		change condition of existing element
		refresh tabs
	else
		make new element of the chosen type
		add it (or replace if index != -1)
*/
class StateDialogDismissListener implements DialogInterface.OnDismissListener
{
    final EditElement element;
    final StateType type;
    final int index;

    StateDialogDismissListener(EditElement e, int given_index, StateType given_type) { element = e; index = given_index; type = given_type; }

    public void onDismiss(DialogInterface dialogInterface)
    {
        // The window is made translucent again on every dismissal, cancelled or not.
        element.setWindowTranslucent(true);

        final StateEditDialog dialog = (StateEditDialog)dialogInterface;
        if (!dialog.isCancelled())
        {
            Element newElement = null;
            StateType newType = dialog.getSelectedType();
            final Condition condition = dialog.buildCondition();

            // Taken only for an existing state of unchanged type; newElement stays null, so the
            // block below is skipped.
            if ((index != -1) && (newType == type))
            {
                element.zoomElement.getState(index).setCondition(0, condition);
                element.refreshTabs();
            }
            else
            {
                switch (newType)
                {
                    case BUTTON:
                        newElement = new ButtonElement();
                        // A button whose condition has no entity takes the condition's value as
                        // its text.
                        if (!condition.hasEntity())
                            ((ButtonElement)newElement).setText(condition.getValue());
                        break;
                    case RECT: newElement = new RectElement(); break;
                    case OVAL: newElement = new OvalElement(); break;
                    case DOODLE: newElement = new DoodleElement(); break;
                    case IMAGE:
                        newElement = new ImageElement();
                        break;
                    case TEXT: newElement = new TextElement(); break;
                    // An unexpected type is logged and the activity closed; newElement stays null,
                    // so nothing is added.
                    default:
                    {
                        AppLog.error("EE", "showStateProperties: unhandled type: " + dialog.getSelectedType());
                        element.finish();
                        break;
                    }
                }
            }

            if (newElement != null)
            {
                newElement.setCondition(0, condition);
                // Index -1 adds the element as a new state with true passed along; any other index
                // replaces the state in place.
                if (index != -1)
                    element.zoomElement.replaceState(index, newElement);
                else
                {
                    element.zoomElement.addState(newElement, true);
                }

                // A null original type shows the edit layout and a tip chosen by widget type,
                // switcher help for SWITCHER and auto-switcher help for any other.
                if (this.type == null)
                {
                    element.showEditLayout();
                    if (element.zoomElement.getType() == ElementType.SWITCHER)
                        Messages.showTitledTextRes(element, R.string.dt_tip, R.string.dc_switcher_help);
                    else
                        Messages.showTitledTextRes(element, R.string.dt_tip, R.string.dc_auto_switcher_help);
                }

                // Rebuilds the editor view for the newly chosen type after the state list has
                // changed.
                element.setupElementView(newType);
            }
        } // not cancelled
    } // onDismiss
}
