/*
 * Collects the details of a new parking record and saves it as the current one. Views are bound in
 * initContent, then the default car from the local car store is preselected. Tapping the car,
 * floor or location rows starts picker screens with request codes 1, 2 and 3. onActivityResult
 * copies each picked value into the shared parkingRecord and updates its label. The finish button
 * adds the typed area and place and a start time, writes the record as JSON to the default
 * key-value store and closes the page.
 */
package cn.selronix.app.chetingna.parking.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.AppDatabase;
import cn.selronix.app.chetingna.car.model.CarItem;
import cn.selronix.app.chetingna.car.view.SelectCarActivity;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem;
import cn.selronix.common.annotation.PageTitle;
import cn.selronix.common.activity.BaseActivity;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.tencent.mmkv.MMKV;

import java.util.List;

/**
 * The title annotation makes BaseActivity wrap this layout below a navigation bar that shows a
 * back button by default.
 */
@PageTitle(title="停车")
public class StartParkingActivity extends BaseActivity {
    /**
     * Key under which onFinishClick stores the record JSON in the default key-value store; each
     * save overwrites the one before.
     */
    public static final String CURR_PARKING_RECORD = "CURR_PARKING_RECORD";

    private EditText areaEdit;
    private EditText placeEdit;
    private TextView plateText;
    private ImageView brandLogo;
    private TextView floorText;
    private TextView locationText;
    /**
     * True while a car is selected; it is passed to the car picker and set by loadDefaultCar and
     * by the car result branch.
     */
    private boolean hasCar;

    /**
     * Accumulates every choice made on this page; fields that were never picked keep their
     * defaults when the record is saved.
     */
    private final ParkingRecordItem parkingRecord = new ParkingRecordItem();

    public static void launch(Context context) {
        context.startActivity(new Intent(context, StartParkingActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_start_parking;
    }

    @Override
    protected void initContent() {
        // The base call sets the content view, so views are bound after it, and the default car is
        // loaded after binding because fillCar writes to plateText and brandLogo.
        super.initContent();

        bindViews();
        loadDefaultCar();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes match the launches: 1 is the car, 2 the floor and 3 the location. A result
        // that is not OK, such as a cancelled picker, leaves the record unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The car picker either reports that the selected car was deleted, which clears the
            // selection, or returns the chosen car as JSON.
            if (data.getBooleanExtra(SelectCarActivity.PARAM_KEY_DELETE_SEL, false)) {
                clearCar();
                hasCar = false;
            } else {
                String json = data.getStringExtra(SelectCarActivity.PARAM_KEY_CAR_ITEM);
                CarItem carItem = GsonUtils.fromJson(json, CarItem.class);
                fillCar(carItem);
                hasCar = true;
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            String floorAbbr = data.getStringExtra(SelectFloorActivity.PARAM_KEY_ABBR);
            parkingRecord.floor = floorAbbr;
            String floorName = data.getStringExtra(SelectFloorActivity.PARAM_KEY_NAME);
            // Shows the name, then the abbreviation in brackets: name North with abbreviation N
            // reads North [N]. Only the abbreviation is kept in the record.
            floorText.setText(floorName + " [" + floorAbbr + "]");
            floorText.setTextColor(getResources().getColor(R.color.C7));
        } else if (requestCode == 3 && resultCode == RESULT_OK) {
            // If an extra is missing, that coordinate falls back to 0.0.
            parkingRecord.latitude = data.getDoubleExtra(SelectLocationMapActivity.PARAM_KEY_LAT, 0D);
            parkingRecord.longitude = data.getDoubleExtra(SelectLocationMapActivity.PARAM_KEY_LOG, 0D);

            locationText.setText("已记录");
            locationText.setTextColor(getResources().getColor(R.color.C7));
        }
    }

    private void bindViews() {
        areaEdit = findViewById(R.id.et_parking_area);
        placeEdit = findViewById(R.id.et_parking_place);

        ViewGroup carSelect = findViewById(R.id.rl_select_car);
        plateText = carSelect.findViewById(R.id.tv_selected_plate_num);
        brandLogo = carSelect.findViewById(R.id.iv_selected_brand_logo);
        carSelect.setOnClickListener(this::onSelectCarClick);

        ViewGroup floorSelect = findViewById(R.id.rl_select_floor);
        floorText = findViewById(R.id.tv_selected_floor);
        floorSelect.setOnClickListener(this::onSelectFloorClick);

        ViewGroup setLocation = findViewById(R.id.rl_set_location);
        locationText = findViewById(R.id.tv_set_location);
        setLocation.setOnClickListener(this::onSetLocationClick);

        Button finish = findViewById(R.id.btn_finish_config_parking);
        finish.setOnClickListener(this::onFinishClick);

        ViewGroup recordLocation = findViewById(R.id.ll_record_location);
        recordLocation.setOnClickListener(this::onRecordLocationClick);
    }

    private void onSelectCarClick(View target) {
        SelectCarActivity.launchForResult(this, 1, hasCar);
    }

    private void onSelectFloorClick(View target) {
        SelectFloorActivity.launchForResult(this, 2);
    }

    private void onSetLocationClick(View target) {
        SelectLocationMapActivity.launchForResult(this, 3);
    }

    private void onFinishClick(View v) {
        // Area and place are read only at this point, so whatever is typed before finishing is
        // what gets saved.
        parkingRecord.area = areaEdit.getText().toString();
        parkingRecord.place = placeEdit.getText().toString();
        // start time in seconds
        parkingRecord.startTs = System.currentTimeMillis() / 1000;

        String json = GsonUtils.toJson(parkingRecord);
        // The JSON replaces any record stored earlier under the same key; finish then closes this
        // screen.
        MMKV.defaultMMKV().encode(CURR_PARKING_RECORD, json);

        finish();
    }

    /**
     * Uses the same request code as onSetLocationClick, so both entry points share one result
     * branch.
     */
    private void onRecordLocationClick(View target) {
        SelectLocationMapActivity.launchForResult(this, 3);
    }

    private void loadDefaultCar() {
        // Reads every stored car; with none stored the page keeps its unselected state and hasCar
        // stays false.
        List<CarItem> carList = AppDatabase.getBoxStore().boxFor(CarItem.class).getAll();
        if (CollectionUtils.isEmpty(carList)) {
            return;
        }

        CarItem defaultCar = null;
        // The loop does not stop at a match, so if several cars are flagged default the last one
        // in the list is used.
        for (int i = 0; i < carList.size(); i++) {
            CarItem carItem = carList.get(i);
            if (carItem.isDefault) {
                defaultCar = carItem;
            }
        }
        if (defaultCar != null) {
            fillCar(defaultCar);
            hasCar = true;
        }
    }

    /**
     * Copies the car's identifying fields into the record and shows the plate as province
     * abbreviation plus number, so A and 12345 give A12345. The brand logo is loaded with 15 dp
     * rounded corners.
     */
    private void fillCar(CarItem carItem) {
        parkingRecord.provinceAbbr = carItem.provinceAbbr;
        parkingRecord.plateNum = carItem.plateNum;
        parkingRecord.brandName = carItem.brandName;
        parkingRecord.carSeries = carItem.carSeries;

        plateText.setText(parkingRecord.provinceAbbr + parkingRecord.plateNum);
        plateText.setTextColor(getResources().getColor(R.color.C7));

        Glide.with(this)
                .load(carItem.brandLogo)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(SizeUtils.dp2px(15F))))
                .into(brandLogo);
    }

    /**
     * Nulls the car fields of the record and restores the placeholder text and colour; resource id
     * 0 removes the logo image.
     */
    private void clearCar() {
        parkingRecord.provinceAbbr = null;
        parkingRecord.plateNum = null;
        parkingRecord.brandName = null;
        parkingRecord.carSeries = null;

        plateText.setText("未选择");
        plateText.setTextColor(getResources().getColor(R.color.C8));

        brandLogo.setImageResource(0);
    }
}
