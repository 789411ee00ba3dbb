/*
 * Feeds a brand list into an AdapterView, one row per BrandItem with its logo, name and an
 * initial-letter header. getView reuses row views through a holder kept in the view tag, loads the
 * logo with Glide using 4dp rounded corners, and shows the header and divider only when the row's
 * first_letter differs from the previous row's. The list is held by reference, and setBrands swaps
 * it and redraws. Headers group correctly only when the list is already ordered by first letter,
 * as BrandFirstLetterComparator produces.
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

import java.util.List;

public class BrandAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Must be non-null, because getCount and getView read it directly; an empty list gives zero
     * rows.
     */
    private List<BrandItem> brands;

    public BrandAdapter(Context context, List<BrandItem> brands) {
        this.context = context;
        this.brands = brands;
    }

    public void setBrands(List<BrandItem> brands) {
        this.brands = brands;
        this.notifyDataSetChanged();
    }

    public List<BrandItem> getBrands() {
        return this.brands;
    }

    @Override
    public int getCount() {
        return this.brands.size();
    }

    @Override
    public Object getItem(int position) {
        return this.brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it changes whenever the list is reordered or replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrandViewHolder viewHolder;
        if (convertView == null) { //页面中没有该view时
            viewHolder = new BrandViewHolder();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_car_brand, parent, false);
            viewHolder.nameView = convertView.findViewById(R.id.tv_brand_name);
            viewHolder.logoView = convertView.findViewById(R.id.iv_brand_logo);
            viewHolder.firstLetterView = convertView.findViewById(R.id.tv_first_letter);
            viewHolder.dividerView = convertView.findViewById(R.id.divider_view);
            // The holder is stored in the tag so a recycled row can skip the four findViewById
            // lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BrandViewHolder) convertView.getTag();
        }

        convertView.setId(position);

        // Glide binds the request to the image view, so loading into a recycled row replaces the
        // request left by that row's previous brand.
        Glide.with(viewHolder.logoView).load(this.brands.get(position).brand_logo)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(4.0F))))
                .into(viewHolder.logoView);
        viewHolder.nameView.setText(this.brands.get(position).brand_name);

        // first_letter must be non-null here; upper-casing puts 'a' and 'A' under one header.
        String currFirstLetter = this.brands.get(position).first_letter.toUpperCase();

        if (position == 0) { //第一个，必然显示首字母
            viewHolder.firstLetterView.setVisibility(View.VISIBLE);
            viewHolder.firstLetterView.setText(currFirstLetter);
            viewHolder.dividerView.setVisibility(View.VISIBLE); //分割条，必显
        } else { //其它，看上一个元素，首字母是否与当前元素的一致
            // For letters a, A, b: row 0 shows A, row 1 matches A and hides both, and row 2
            // differs and shows B.
            String prevFirstLetter = this.brands.get(position - 1).first_letter.toUpperCase();
            if (currFirstLetter.equals(prevFirstLetter)) { //首字母一致，则首字母和分割条，都不显示
                // Each branch sets visibility explicitly because a recycled row keeps whatever its
                // last position left on it.
                viewHolder.firstLetterView.setVisibility(View.GONE);
                viewHolder.dividerView.setVisibility(View.GONE);
            } else { //首字母不一致，则显示首字母和分割条
                viewHolder.firstLetterView.setVisibility(View.VISIBLE);
                viewHolder.firstLetterView.setText(currFirstLetter);
                viewHolder.dividerView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    private static class BrandViewHolder {
        private TextView nameView;
        private ImageView logoView;
        private TextView firstLetterView;
        private View dividerView;
    }

}
