/*
 * Click handler that hands every click to EditElement.showBrushWidthSlider and ignores which view
 * was clicked.
 */
package net.ixletro.android.zoom;

import android.view.View;

/**
 * Shows the doodle brush width slider.
 */
class BrushWidthClickListener implements View.OnClickListener {
    final EditElement element;

    BrushWidthClickListener(EditElement element) {
        this.element = element;
    }

	public void onClick(View v) {
        element.showBrushWidthSlider();
    }
}
