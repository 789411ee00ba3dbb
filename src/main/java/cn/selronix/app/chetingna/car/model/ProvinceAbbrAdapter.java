/*
 * Lists province abbreviations for choosing the prefix of a plate number, one text row per
 * ProvinceItem, reusing rows through a holder kept in the view tag. The list is fixed at
 * construction and held by reference, so a null list makes getCount throw.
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

/**
 * 车牌号省缩写列表适配器
 */

public class ProvinceAbbrAdapter extends BaseAdapter {
    private final Context context;
    private final List<ProvinceItem> provinces;

    public ProvinceAbbrAdapter(Context context, List<ProvinceItem> provinces) {
        this.context = context;
        this.provinces = provinces;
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
        // The position stands in as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProvinceAbbrViewHolder viewHolder;
        if (convertView == null) { //页面中没有该view时
            viewHolder = new ProvinceAbbrViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_province, parent, false);

            // This is the only lookup, so the holder keeps a single view.
            viewHolder.abbrView = convertView.findViewById(R.id.tv_province_abbr);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ProvinceAbbrViewHolder) convertView.getTag();
        }

        // Sets the row view's id to its position on every bind, so a recycled row doesn't keep its
        // old id.
        convertView.setId(position);

        // Only abbr is shown; a null abbr leaves the row blank.
        viewHolder.abbrView.setText(provinces.get(position).abbr);

        return convertView;
    }

    private static class ProvinceAbbrViewHolder {
        private TextView abbrView;
    }
}
