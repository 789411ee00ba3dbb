/*
 * Binds a list of FloorItem entries to rows of an Android list view. getCount and getItem read
 * straight from the list given to the constructor. getView inflates item_parking_floor only when
 * no recycled row is offered, and keeps that row's two text views in a holder stored as its tag,
 * so a reused row skips the view lookups.
 */
package cn.selronix.app.chetingna.parking.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selronix.app.chetingna.R;

import java.util.List;

public class FloorAdapter extends BaseAdapter {
    /**
     * Holds the caller's list by reference, not a copy; passing null to the constructor makes
     * getCount throw.
     */
    private List<FloorItem> items = null;
    private final Context context;

    public FloorAdapter(Context context, List<FloorItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row index doubles as the id, so an id follows its position, not its FloorItem.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        FloorViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new FloorViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // Passing the parent with false takes layout params from it without attaching; the
            // list view attaches the row itself.
            itemView = layoutInflater.inflate(R.layout.item_parking_floor, parent, false);
            viewHolder.nameView = itemView.findViewById(R.id.tv_floor_name);
            viewHolder.abbrView = itemView.findViewById(R.id.tv_floor_abbr);
            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (FloorViewHolder) itemView.getTag();
        }

        // Sets the view id to its row index, so code holding the row can read the position back
        // through getId.
        itemView.setId(position);
        viewHolder.nameView.setText(items.get(position).name);
        // Abbreviation "B1" shows as "[B1]"; a null abbr shows as "[null]" through string
        // concatenation.
        viewHolder.abbrView.setText("[" + items.get(position).abbr + "]");

        return itemView;
    }

    private static class FloorViewHolder {
        public TextView nameView;

        public TextView abbrView;
    }
}
