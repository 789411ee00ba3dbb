/*
 * Reuses the car form to change or delete one stored car that the caller passes in as JSON text.
 * initContent parses that text into carItem, replacing the blank one from the parent, then copies
 * it into the fields, labels and logo. Saving goes through the parent's onSaveClick, so the same
 * checks apply, and the id carried in the JSON keeps the duplicate check from matching the car
 * against itself.
 */
package cn.selronix.app.chetingna.car.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import cn.selronix.app.chetingna.AppDatabase;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.car.model.CarItem;
import cn.selronix.common.annotation.PageTitle;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import org.greenrobot.eventbus.EventBus;

@PageTitle(title = "编辑")
public class EditCarActivity extends CarOpActivity {
    public static final String JSON_CAR_ITEM_KEY = "car_item";

    public static void launch(Context from, String carItem) {
        Intent intent = new Intent(from, EditCarActivity.class);
        intent.putExtra(JSON_CAR_ITEM_KEY, carItem);
        from.startActivity(intent);
    }

    @Override
    protected void initContent() {
        super.initContent();

        String itemJson = getIntent().getStringExtra(JSON_CAR_ITEM_KEY);
        // Without JSON the screen stays a blank add form: carItem remains new and the delete
        // button stays hidden.
        if (StringUtils.isEmpty(itemJson)) {
            return;
        }
        carItem = GsonUtils.fromJson(itemJson, CarItem.class);

        Button deleteButton = findViewById(R.id.btn_delete_car);
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setOnClickListener(this::onDeleteClick);

        plateNumEdit.setText(carItem.plateNum);
        carSeriesEdit.setText(carItem.carSeries);
        defaultSwitch.setChecked(carItem.isDefault);
        // An empty province or brand leaves its label in the default look rather than showing an
        // empty value.
        if (!StringUtils.isEmpty(carItem.provinceAbbr)) {
            provinceTextView.setText(carItem.provinceAbbr);
            provinceTextView.setTextColor(getResources().getColor(R.color.C7));
        }
        if (!StringUtils.isEmpty(carItem.brandName)) {
            brandNameTextView.setText(carItem.brandName);
            brandNameTextView.setTextColor(getResources().getColor(R.color.C7));
            Glide.with(this).load(carItem.brandLogo).
                apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(15.0F)))).
                into(brandLogoView);
        }
    }

    /**
     * Only the delete button calls this one.
     */
    private void onDeleteClick(View view) {
        // Removes the entry by the id parsed from the JSON, then posts the same change message as
        // a save so that open lists reload.
        AppDatabase.getBoxStore().boxFor(CarItem.class).remove(carItem);
        ToastUtils.showShort("已删除");
        EventBus.getDefault().post("car_database_modified");
        finish();
    }
}
