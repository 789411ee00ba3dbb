/*
 * Supplies list rows for dated events. setItems swaps in a new list and asks the list to redraw,
 * and getView inflates a row or reuses a recycled one, then fills its two text views from the item
 * at that position.
 */
package cn.selronix.app.chetingna.main.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selronix.app.chetingna.R;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount returns 0 before setItems is called. setItems stores the caller's
     * list itself rather than a copy.
     */
    private List<DayEventData> items = new ArrayList<>();

    /**
     * Caches a row's two text views through setTag, so recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        public TextView dateView;
        public TextView descView;
    }

    public EventAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<DayEventData> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // Positions double as ids, so an id names a slot in the list rather than a particular
        // event.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_event, parent, false);
            holder.dateView = convertView.findViewById(R.id.tv_event_date);
            holder.descView = convertView.findViewById(R.id.tv_event_desc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A row's id is overwritten with its position each time it is bound, so a recycled view
        // carries the position it was last bound to.
        convertView.setId(position);
        holder.dateView.setText(items.get(position).date);
        holder.descView.setText(items.get(position).title);
        return convertView;
    }
}
