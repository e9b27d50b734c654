/*
 * Sets the mask filter on the doodle view's Paint from an effect picked in a dialog, mapping the
 * picked position through labelIds to a label id.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;
import android.graphics.BlurMaskFilter;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;

class MaskEffectListener implements DialogInterface.OnClickListener
{
    final EditElement element;
    final int[] labelIds;

    MaskEffectListener(EditElement e, int[] i) { element = e; labelIds = i; }

    public void onClick(DialogInterface dialog, int item)
    {
        // Stays null for the no-effect label, so setMaskFilter clears any earlier filter.
        MaskFilter mask = null;

        switch (labelIds[item])
        {
            case R.string.ml_effect_none:
                break;
            case R.string.ml_effect_blur_normal:
                // All four blur variants use radius 8 and differ only in blur style.
                mask = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
                break;
            case R.string.ml_effect_blur_solid:
                mask = new BlurMaskFilter(8, BlurMaskFilter.Blur.SOLID);
                break;
            case R.string.ml_effect_blur_inside:
                mask = new BlurMaskFilter(8, BlurMaskFilter.Blur.INNER);
                break;
            case R.string.ml_effect_blur_outside:
                mask = new BlurMaskFilter(8, BlurMaskFilter.Blur.OUTER);
                break;
            // Any label id not matched above gets the emboss filter, with light direction (1,1,1),
            // ambient 0.4, specular 6 and blur radius 3.5.
            default:
                mask = new EmbossMaskFilter(new float[] {1,1,1}, 0.4f, 6, 3.5f);
               break;
        }

        element.doodleView.getPaint().setMaskFilter(mask);
    }
}
