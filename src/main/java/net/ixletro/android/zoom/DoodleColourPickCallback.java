/*
 * Colour picker callback for one doodle colour slot. index selects both the entry in colourValues
 * and the view in colourViews, so it must be valid for both arrays.
 */
package net.ixletro.android.zoom;

class DoodleColourPickCallback implements ColorPickedListener
{
    final int index;
    final EditElement element;

    DoodleColourPickCallback(EditElement e, int i) { element = e; index = i; }

    /**
     * =====================
     * ColorPickedListener
     * =====================
     */
    public void onColorPicked(int iColour)
    {
        // Stores the picked colour as hex, then passes that colour's view to the editor's click
        // handler.
        element.colourValues[index] = ColorPickerView.toHex(iColour);
        element.onClick(element.colourViews[index]);
    }
}
