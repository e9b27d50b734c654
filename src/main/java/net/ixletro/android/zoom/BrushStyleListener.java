/*
 * Applies the brush style picked in a dialog to the doodle view's Paint, setting path effect,
 * stroke cap and paint style together on every click.
 */
package net.ixletro.android.zoom;

import android.content.DialogInterface;
import android.graphics.DashPathEffect;
import android.graphics.Paint;

class BrushStyleListener implements DialogInterface.OnClickListener
{
    final EditElement element;
    final int[] labelIds;

    BrushStyleListener(EditElement e, int[] i) { element = e; labelIds = i; }

    public void onClick(DialogInterface dialog, int item)
    {
        final Paint paint = element.doodleView.getPaint();

        // Defaults are reset on each pick, so choosing a plain style clears any dash, butt cap or
        // fill left by an earlier pick.
        DashPathEffect effect = null;
        Paint.Cap cap = Paint.Cap.ROUND;
        Paint.Style style = Paint.Style.STROKE;

        // labelIds maps item positions to label ids. An id not listed keeps the defaults.
        switch (labelIds[item])
        {
        case R.string.ml_brush_solid_square:
            cap = Paint.Cap.BUTT;
            break;
        case R.string.ml_brush_arc:
            style = Paint.Style.FILL;
            break;
        case R.string.ml_brush_dotted_short_long:
            // Dash intervals alternate on and off lengths, here a 3-unit dash then a 20-unit gap,
            // starting at phase 0.
            effect = new DashPathEffect(new float[] {3, 20}, 0);
            break;
        case R.string.ml_brush_dotted_medium_medium:
            effect = new DashPathEffect(new float[] {10, 20}, 0);
            break;
        case R.string.ml_brush_dotted_long_short:
            effect = new DashPathEffect(new float[] {20, 20}, 0);
            break;
        }
        paint.setPathEffect(effect);
        paint.setStrokeCap(cap);
        paint.setStyle(style);
    }
}
