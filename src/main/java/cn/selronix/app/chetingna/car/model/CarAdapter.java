/*
 * Binds the user's CarItem list to an AdapterView, one row per car showing brand logo, plate,
 * series, a default badge and a parking count. The list starts empty and setCars replaces it
 * whole, which triggers a redraw. getView recycles rows through a holder kept in the view tag and
 * sets every widget on each call, so nothing carries over from the row's previous car. Whether the
 * trailing arrow shows is fixed at construction for the adapter's lifetime.
 */
package cn.selronix.app.chetingna.car.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selronix.app.chetingna.R;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class CarAdapter extends BaseAdapter {


    private final Context context;
    private final boolean showArrow;

    /**
     * Starts empty so getCount returns 0 before setCars; a null passed to setCars would make
     * getCount throw.
     */
    private List<CarItem> cars = new ArrayList<>();

    public CarAdapter(Context context, boolean showArrow) {
        this.context = context;
        this.showArrow = showArrow;
    }

    public void setCars(List<CarItem> list) {
        this.cars = list;
        this.notifyDataSetChanged();
    }

    public List<CarItem> getCars() {
        return this.cars;
    }

    @Override
    public int getCount() {
        return this.cars.size();
    }

    @Override
    public Object getItem(int position) {
        return this.cars.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so it is not stable across setCars.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CarViewHolder viewHolder;
        View view;
        if (convertView == null) { //页面中没有该view时
            viewHolder = new CarViewHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_my_car, parent, false);
            viewHolder.logoView = view.findViewById(R.id.iv_brand_logo);
            viewHolder.plateNumView = view.findViewById(R.id.tv_plate_num);
            viewHolder.seriesView = view.findViewById(R.id.tv_car_series);
            viewHolder.defaultView = view.findViewById(R.id.tv_default_car);
            viewHolder.parkingStatView = view.findViewById(R.id.tv_parking_stat);
            viewHolder.arrowView = view.findViewById(R.id.iv_right_arrow);
            // The holder is stored in the tag so a reused row can skip the six lookups.
            view.setTag(viewHolder);
        } else {
            viewHolder = (CarViewHolder) convertView.getTag();
            view = convertView;
        }

        CarItem carItem = this.cars.get(position);

        Glide.with(viewHolder.logoView).load(carItem.brandLogo)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(4.0F))))
                .into(viewHolder.logoView);
        // The two parts are joined without a separator, e.g. '粤' and 'B12345' give '粤B12345'; a
        // null part prints as 'null'.
        viewHolder.plateNumView.setText(carItem.provinceAbbr + carItem.plateNum);
        viewHolder.seriesView.setText(carItem.carSeries);
        // Set both ways, since a recycled row may have shown the badge for a different car.
        viewHolder.defaultView.setVisibility(carItem.isDefault ? View.VISIBLE : View.GONE);
        // A count of 3 shows as '已停3次'.
        viewHolder.parkingStatView.setText(
                "已停" + carItem.parkingTimes + "次"
        );
        viewHolder.arrowView.setVisibility(this.showArrow ? View.VISIBLE : View.GONE);
        view.setId(position);

        return view;
    }

    private static class CarViewHolder {
        private ImageView logoView;
        private TextView plateNumView;
        private TextView seriesView;
        private TextView defaultView;
        private TextView parkingStatView;
        private ImageView arrowView;
    }
}
