/*
 * Supplies list rows for templates, each showing a name and a size label, with the size cell
 * optionally tinted by whether the template matches the current scale. rebuildItems derives
 * sortedItems from layouts according to sortMode. Every position-based method reads sortedItems,
 * so it must be rebuilt after layouts or sortMode change, and the overridden notify methods do
 * that before telling observers. The comparators read this adapter's showColors and resources
 * fields, so the flag that turns on tinting also moves the template named by R.string.word_new to
 * the top.
 */
package net.ixletro.android.zoom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayoutListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    Resources resources;
    /**
     * In mode 2 sortedItems is the very list passed in, so later changes to that list show up
     * after the next rebuild.
     */
    List<Template> layouts, sortedItems;
    private int sortMode = 1;
    boolean showColors;
    /**
     * In getView this is compared with each template's getCellDifference() to pick the size cell's
     * background.
     */
    private int currentScale;

    public LayoutListAdapter(
            Context context,
            int sortMode,
            boolean showColors,
            int currentScale,
            List<Template> templates) {
        this.sortMode = sortMode;

        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        this.layouts = templates;
        this.showColors = showColors;
        this.currentScale = currentScale;

        // Built here so getCount and getView work before any notify call.
        rebuildItems();
    }


    private void rebuildItems() {
        // mode 2 keeps the given order, 0 sorts by name, anything else by size
        if ( sortMode == 2 )
            sortedItems = layouts;
        else {
            // Copying first means Collections.sort reorders only sortedItems and leaves the
            // caller's list in its given order.
            sortedItems = new ArrayList<Template>();
            for ( Template t: layouts )
                sortedItems.add( t );
            if ( sortMode == 0 )
                Collections.sort(sortedItems, new NewFirstNameComparator( this ));
            else
                Collections.sort(sortedItems, new ScaleComparator( this ));
        }
    }


    public void setSortMode( int sortMode ) {
        this.sortMode = sortMode;
        // The invalidate override rebuilds sortedItems, so the new mode applies to the rows drawn
        // next.
        notifyDataSetInvalidated();
    }

    final public Template getLayout( int pos ) {
        return sortedItems.get( pos );
    }

    final public int getCount() {
        return sortedItems.size();
    }

    final public Object getItem( int position ) {
        return sortedItems.get( position );
    }

    final public long getItemId( int position ) {
        // Positions double as ids, so an id follows the sort order rather than a template, and
        // after a re-sort the same id can name a different template.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A ViewHolder keeps references to children views to avoid unnecessary calls
        // to findViewById() on each row.
        if (convertView == null) {
            // Inflated without a parent; the list view attaches the row itself.
            convertView = inflater.inflate(R.layout.layoutlist_item, null);

            holder = new ViewHolder( this );
            holder.nameText = (TextView)convertView.findViewById( R.id.text );
            holder.sizeText = (TextView)convertView.findViewById( R.id.size_text );
            convertView.setTag(holder);
        } else
            holder = (ViewHolder)convertView.getTag();

        Template template = sortedItems.get(position);

        if ( showColors ) {
            ColorStateList defaultColors = resources.getColorStateList( android.R.color.widget_edittext_dark );
            holder.nameText.setTextColor( defaultColors );

            holder.sizeText.setTextColor( defaultColors );
            // The size cell is tinted as a good scale only when currentScale equals the layout's
            // cells wide less cells high.
            int resId = currentScale == template.getCellDifference() ? R.color.layout_list_good_scale : R.color.layout_list_bad_scale;
            // For example, with currentScale 2, a template whose getCellDifference() returns 2
            // gets layout_list_good_scale, and one returning 1 or 3 gets layout_list_bad_scale.
            holder.sizeText.setBackgroundColor( resources.getColor(resId) );
        }

        holder.nameText.setText( template.getName() );
        holder.sizeText.setText( template.getSizeLabel( resources ) );

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilt before the superclass call so observers that query getCount or getView see the
        // new order.
        rebuildItems();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        rebuildItems();
        super.notifyDataSetInvalidated();
    }
}
