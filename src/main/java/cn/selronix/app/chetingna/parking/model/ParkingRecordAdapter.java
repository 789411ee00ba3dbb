/*
 * Shows parking records as list rows and lets each row delete its own record. setItems swaps in a
 * new list and triggers a redraw; getView binds one record per row and reuses recycled rows
 * through a view holder kept as the row's tag. A row's close button removes that record from the
 * ObjectBox store, posts a string event on the default EventBus, then calls the optional listener.
 * The adapter does not drop the item from its own list, so the host must pass a fresh list back
 * through setItems to update the rows.
 */
package cn.selronix.app.chetingna.parking.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selronix.app.chetingna.AppDatabase;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.common.util.TimeFormat;

import com.blankj.utilcode.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class ParkingRecordAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts as an empty list, so getCount returns 0 before setItems is called; a later null would
     * make getCount throw.
     */
    private List<ParkingRecordItem> items = null;
    private OnDataModifiedListener listener;

    public ParkingRecordAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Keeps the given list by reference; notifyDataSetChanged makes the list view call getView
     * again for the visible rows.
     */
    public void setItems(List<ParkingRecordItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public void setListener(OnDataModifiedListener listener) {
        this.listener = listener;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView;
        ParkingRecordViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ParkingRecordViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            itemView = layoutInflater.inflate(R.layout.item_parking_record, parent, false);
            viewHolder.closeButton = itemView.findViewById(R.id.iv_close);
            viewHolder.locationIcon = itemView.findViewById(R.id.iv_has_location);
            viewHolder.timeView = itemView.findViewById(R.id.tv_parking_time);
            viewHolder.durationView = itemView.findViewById(R.id.tv_parking_duration);
            viewHolder.floorView = itemView.findViewById(R.id.tv_parking_floor);
            viewHolder.areaView = itemView.findViewById(R.id.tv_parking_area);
            viewHolder.placeView = itemView.findViewById(R.id.tv_parking_place);
            viewHolder.plateView = itemView.findViewById(R.id.tv_parking_plate);

            itemView.setTag(viewHolder);
        } else {
            itemView = convertView;
            viewHolder = (ParkingRecordViewHolder) itemView.getTag();
        }

        final ParkingRecordItem item = items.get(position);
        // A new formatter is built for each row, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());

        // startTs is in seconds and the formatter takes milliseconds: 1,700,000,000 s becomes
        // 1,700,000,000,000 ms. The product is a long, so it does not overflow.
        viewHolder.timeView.setText(simpleDateFormat.format(item.startTs * 1000));
        viewHolder.durationView.setText("时长:" + TimeFormat.formatRoundedDuration(item.duration));
        // Each bind replaces the click handler. A recycled row therefore deletes the record it
        // currently shows, captured as item, and not the one it showed before.
        viewHolder.closeButton.setOnClickListener(v -> deleteItem(item, v));

        // Floor, area and place each show "无" when that field is empty.
        if (StringUtils.isEmpty(item.floor)) {
            viewHolder.floorView.setText("楼层:无");
        } else {
            viewHolder.floorView.setText("楼层:" + item.floor);
        }

        if (StringUtils.isEmpty(item.area)) {
            viewHolder.areaView.setText("区域:无");
        } else {
            viewHolder.areaView.setText("区域:" + item.area);
        }

        if (StringUtils.isEmpty(item.place)) {
            viewHolder.placeView.setText("车位:无");
        } else {
            viewHolder.placeView.setText("车位:" + item.place);
        }

        // The location icon shows only when both coordinates are non-null; one missing coordinate
        // hides it.
        if (item.longitude != null && item.latitude != null) {
            viewHolder.locationIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.locationIcon.setVisibility(View.GONE);
        }

        // Both plate parts must be non-empty; a province abbreviation with an empty plateNum still
        // shows "爱车:无".
        if (StringUtils.isEmpty(item.provinceAbbr) || StringUtils.isEmpty(item.plateNum)) {
            viewHolder.plateView.setText("爱车:无");
        } else {
            viewHolder.plateView.setText("爱车:" + item.provinceAbbr + item.plateNum);
        }

        // Sets the view id to the row index, as FloorAdapter does.
        itemView.setId(position);

        return itemView;
    }

    /**
     * Removes the record from the store before anyone is notified, so EventBus subscribers and the
     * listener that reread the store no longer find it.
     */
    private void deleteItem(ParkingRecordItem item, View view) {
        AppDatabase.getBoxStore().boxFor(ParkingRecordItem.class).remove(item);

        // The event is a plain string, so subscribers must match this exact text.
        EventBus.getDefault().post("parking_record_database_modified");

        // The listener is optional; with none set, the EventBus post is the only notice of the
        // deletion.
        if (listener != null) {
            listener.onDataModified();
        }
    }

    private static class ParkingRecordViewHolder {
        public View closeButton;

        public View locationIcon;

        public TextView timeView;

        public TextView durationView;

        public TextView floorView;

        public TextView areaView;

        public TextView placeView;

        public TextView plateView;
    }

    /**
     * Called after a row's record has been removed from the store, so the host can reload and call
     * setItems.
     */
    public interface OnDataModifiedListener {
        void onDataModified();
    }
}
