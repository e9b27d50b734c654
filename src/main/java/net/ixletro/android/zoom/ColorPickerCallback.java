/*
 * Forwards a picked color to an optional hex text field and an optional chained listener, then
 * dismisses the picker dialog. The hex field and chained listener may be null, but the dialog is
 * dismissed without a null check.
 */
package net.ixletro.android.zoom;

import android.app.Dialog;
import android.widget.EditText;

final class ColorPickerCallback implements ColorPickedListener
{
	final ColorPickedListener chainedListener;
	final EditText hexField;
	final Dialog pickerDialog;
	
	ColorPickerCallback(EditText hexField, ColorPickedListener chainedListener, Dialog pickerDialog)
	{
		this.hexField = hexField;
		this.chainedListener = chainedListener;
		this.pickerDialog = pickerDialog;
	}
		
	@Override public void onColorPicked(int c)
	{
		if(hexField != null)					
			hexField.setText(ColorPickerView.toHex(c));
		if(chainedListener != null)
			chainedListener.onColorPicked(c);
		pickerDialog.dismiss();
	}
}
