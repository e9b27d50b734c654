package net.ixletro.android.zoom;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lists host.apps; the position is also the item ID.
 */
public class AppSelectAdapter extends BaseAdapter 
{
    final AppSelectDialog host;

    public AppSelectAdapter(final AppSelectDialog host)
    {
        super();
        this.host = host;
    }

    @Override
    public final int getCount() { return host.apps.size(); }

    @Override
    public final Object getItem(final int position) { return host.apps.get(position); }

    @Override
    public final long getItemId(int i) { return i; }

    @Override
    public View getView(final int position, final View cv, final ViewGroup vp) 
    {
        final AppViewHolder h;
        View row = cv;

        // Recycled rows carry their AppViewHolder as a tag, so inflating and findViewById happen
        // only for new rows.
        if (cv == null)
        {
            row = host.inflater.inflate(R.layout.appselect_item, null);
            h = new AppViewHolder(this);
            h.label = (TextView) row.findViewById(R.id.text);
            h.icon = (ImageView) row.findViewById(R.id.icon);
            row.setTag(h);
        }
        else
            h = (AppViewHolder)row.getTag();

        final AppInfo ai = host.apps.get(position);

        final Drawable icon = ai.getIcon(host.packageManager);
        // A null icon clears the row's image, so a reused row shows no other app's icon.
        h.icon.setImageDrawable(icon);

        h.label.setText(ai.label);

        return row;
    }
}
