/*
 * Orders templates by name, ignoring case, and puts the name from R.string.word_new first while
 * the adapter shows colors.
 */
package net.ixletro.android.zoom;

import java.util.Comparator;

class NewFirstNameComparator implements Comparator {
    final LayoutListAdapter adapter;

    NewFirstNameComparator( LayoutListAdapter adapter ) {
        this.adapter = adapter;
    }

    public int compareLayouts(Template t1, Template t2) {
        if ( adapter.showColors ) {
            String newName = adapter.resources.getString( R.string.word_new );
            // Two layouts with that name are ordered by the rest of the rule.
            if ( t1.getName().equals( newName ) && ! t2.getName().equals( newName ) )
                return -1;
            else if ( t2.getName().equals( newName ) && ! t1.getName().equals( newName ) )
                return 1;
        }
        // For example, apple sorts before Banana because case is ignored, and equal names give 0.
        return t1.getName().compareToIgnoreCase(t2.getName());
    }

    /**
     * Bridges the raw Comparator to compareLayouts, so any element that is not a Template throws
     * ClassCastException.
     */
    public int compare( Object first, Object second ) {
        return compareLayouts( (Template) first, (Template) second );
    }
}
