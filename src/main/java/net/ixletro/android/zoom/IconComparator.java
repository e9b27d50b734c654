/*
 * Orders icon keys in descending order, either by label alone or by resource id with the label
 * breaking ties. Both orders compare i2 against i1, which reverses the natural order. Label
 * comparison ignores case.
 */
package net.ixletro.android.zoom;

import java.util.Comparator;
import java.util.Map;

class IconComparator implements Comparator {
	final IpackIconSelect select;
	final boolean byLabel;
	final Map labels, resIds;

	IconComparator(IpackIconSelect select, boolean byLabel, Map labels, Map resIds){
		this.select = select;
		this.byLabel = byLabel;
		this.labels = labels;
		this.resIds = resIds;
	}

	final public int compareIcons(final Integer i1, final Integer i2){
		int r;

		if (byLabel)
			r = ((String)labels.get(i2)).compareToIgnoreCase((String)labels.get(i1));
		else {
			Integer 
				id1 = (Integer)resIds.get(i1),
				id2 = (Integer)resIds.get(i2);

			// Equal ids fall back to the same reversed label comparison. For different ids, keys
			// mapped to 7 and 5 compare as 7.compareTo(5) > 0, so the higher id sorts first.
			if (id1.equals(id2))
				r = ((String)labels.get(i2)).compareToIgnoreCase((String)labels.get(i1));
			else 
				r = id2.compareTo(id1);
		}

		return r;
	}

	final public int compare(Object o1, Object o2){
		return compareIcons((Integer)o1, (Integer)o2);
	}
}
