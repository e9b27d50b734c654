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
        final ViewHolder2 h;
        View cv1 = cv;

        // Recycled rows carry their ViewHolder2 as a tag, so inflating and findViewById happen
        // only for new rows.
        if (cv == null)
        {
            cv1 = host.inflater.inflate(R.layout.appselect_item, null);
            h = new ViewHolder2(this);
            h.label = (TextView) cv1.findViewById(R.id.text);
            h.icon = (ImageView) cv1.findViewById(R.id.icon);
            cv1.setTag(h);
        }
        else
            h = (ViewHolder2)cv1.getTag();

        final AppInfo ai = host.apps.get(position);

        final Drawable icon = ai.getIcon(host.packageManager);
        // A null icon clears the row's image, so a reused row shows no other app's icon.
        h.icon.setImageDrawable(icon);

        h.label.setText(ai.label);

        return cv1;
    }
}
