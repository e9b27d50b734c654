package net.ixletro.android.zoom;

import android.view.View;

/**
 * Shows the element editor's order slider.
 */
class OrderSliderClickListener implements View.OnClickListener {
    final EditElement element;

    OrderSliderClickListener(EditElement element) {
        this.element = element;
    }

	public void onClick(View v) {
        element.showOrderSlider();
    }
}
