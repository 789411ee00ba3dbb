/*
 * Lists provinces by full name with the abbreviation in brackets, and marks the one whose name
 * matches selectedName with a check view. Rows are recycled through a holder kept in the view tag,
 * and both the text and the marker are reset on every bind. The list and the selected name are
 * fixed at construction.
 */
package cn.selronix.app.chetingna.car.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.common.model.ProvinceItem;

import java.util.List;

public class ProvinceAdapter extends BaseAdapter {
    private final Context context;
    private final List<ProvinceItem> provinces;
    /**
     * Matched by exact, case-sensitive equals against each name; null marks no row, and several
     * rows sharing the name would all be marked.
     */
    private final String selectedName;

    public ProvinceAdapter(Context context, List<ProvinceItem> provinces, String selectedName) {
        this.context = context;
        this.provinces = provinces;
        this.selectedName = selectedName;
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    @Override
    public Object getItem(int position) {
        return provinces.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProvinceViewHolder viewHolder;
        if (convertView == null) { //页面中没有该view时
            viewHolder = new ProvinceViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_province, parent, false);

            viewHolder.nameView = convertView.findViewById(R.id.tv_floor_name);
            viewHolder.abbrView = convertView.findViewById(R.id.tv_floor_abbr);
            viewHolder.selectedView = convertView.findViewById(R.id.iv_curr_selected);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProvinceViewHolder) convertView.getTag();
        }

        convertView.setId(position);

        viewHolder.nameView.setText(provinces.get(position).name);
        // An abbr of '粤' displays as '[粤]'.
        viewHolder.abbrView.setText("[" + provinces.get(position).abbr + "]");
        // Each name must be non-null, since equals is called on it.
        if (provinces.get(position).name.equals(this.selectedName)) {
            viewHolder.selectedView.setVisibility(View.VISIBLE);
        } else {
            // Hidden explicitly because a recycled row may still show the marker from the selected
            // province.
            viewHolder.selectedView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private static class ProvinceViewHolder {
        public TextView nameView;
        public TextView abbrView;
        public View selectedView;
    }
}
