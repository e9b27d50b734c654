/*
 * Orders templates, smallest first, by cells wide, then cells high, then name ignoring case. While
 * the adapter shows colors, the template named by R.string.word_new goes first.
 */
package net.ixletro.android.zoom;

import java.util.Comparator;

class ScaleComparator implements Comparator {
    final LayoutListAdapter adapter;

    ScaleComparator( LayoutListAdapter adapter ) {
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


        // Example: 3x5 sorts before 4x2 because width is compared first, and 4x2 sorts before 4x3
        // on height.
        int m1w = t1.getCellsWide();
        int m1h = t1.getCellsHigh();
        int m2w = t2.getCellsWide();
        int m2h = t2.getCellsHigh();

        if ( m1w > m2w )
            return 1;
        else if ( m2w > m1w )
            return -1;
        else {
            if ( m1w == m2w ) {
                if ( m1h > m2h )
                    return 1;
                else if ( m2h > m1h )
                    return -1;
                else {
                    // Layouts of the same size therefore appear in alphabetical order.
                    return t1.getName().compareToIgnoreCase( t2.getName() );
                }
            } else
                return 0;
        }
    }

    /**
     * Casts both arguments, so the list must hold only Templates.
     */
    public int compare( Object first, Object second ) {
        return compareLayouts( (Template) first, (Template) second );
    }

}
