package cn.selronix.app.chetingna.parking.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selronix.app.chetingna.R;

import java.util.List;

/**
 * Adapter that shows each FloorItem as its name followed by its abbreviation in brackets, and
 * reuses recycled rows through a view holder.
 */
public class FloorAdapter extends BaseAdapter {
    private List<FloorItem> items = null;
    private final Context context;

    public FloorAdapter(Context context, List<FloorItem> items) {
        this.context = context;
        // The list passed in is kept, not copied, so later changes to it show on the next redraw.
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View view1;
        FloorViewHolder viewHolder;
        if (view == null) {
            viewHolder = new FloorViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            view1 = layoutInflater.inflate(R.layout.item_parking_floor, viewGroup, false);
            viewHolder.nameView = view1.findViewById(R.id.tv_floor_name);
            viewHolder.abbrView = view1.findViewById(R.id.tv_floor_abbr);
            // The holder is kept in the tag so that a recycled row skips the findViewById lookups.
            view1.setTag(viewHolder);
        } else {
            view1 = view;
            viewHolder = (FloorViewHolder) view1.getTag();
        }

        // Reset on every bind, because a recycled row still carries the position it had before.
        view1.setId(i);
        viewHolder.nameView.setText(items.get(i).name);
        // For abbr "B1" this shows "[B1]"; a null abbr shows "[null]".
        viewHolder.abbrView.setText("[" + items.get(i).abbr + "]");

        return view1;
    }

    private static class FloorViewHolder {
        public TextView nameView;

        public TextView abbrView;
    }
}
