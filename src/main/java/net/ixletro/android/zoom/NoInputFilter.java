/*
 * Makes an EditText refuse edits: insertions are replaced by nothing, and deletions get back the
 * text they would remove.
 */
package net.ixletro.android.zoom;

import android.text.InputFilter;
import android.text.Spanned;

final class NoInputFilter implements InputFilter {

	public CharSequence filter(final CharSequence source, final int start,
			final int end, final Spanned dest, final int dstart, final int dend) {
		return (source.length() < 1) ? dest.subSequence(dstart, dend) : "";
	}
	
}
