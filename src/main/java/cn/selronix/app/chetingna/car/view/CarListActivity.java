/*
 * Shows every stored car in a list whose footer carries an add button, and keeps each car's count
 * of matching parking records up to date. The list reloads from the database when the screen
 * opens, on every resume, and whenever a String event arrives on the EventBus, such as the message
 * the car form posts after a save or delete. Subclasses choose through isEditable whether the
 * adapter is built editable, and attach their own item click handling to listView after calling
 * initContent here.
 */
package cn.selronix.app.chetingna.car.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.selronix.app.chetingna.AppDatabase;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.car.model.CarAdapter;
import cn.selronix.app.chetingna.car.model.CarItem;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem_;
import cn.selronix.common.activity.BaseActivity;

import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarListActivity extends BaseActivity {
    protected CarAdapter carAdapter;
    protected View footerView;
    protected ListView listView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_car_list;
    }

    @Override
    protected void initContent() {
        super.initContent();

        initViews();
        refreshCars();

        // Registered after the first load. As a sticky subscriber it also receives a String that
        // was posted sticky earlier, which triggers one more refresh. It is unregistered in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCars();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true, priority = 1)
    public void onReceiveMsg(String msg) {
        refreshCars();
    }

    protected boolean isEditable() {
        return true;
    }

    private void initViews() {
        carAdapter = new CarAdapter(this, isEditable());
        listView = findViewById(R.id.lv_my_car);
        listView.setAdapter(carAdapter);
        listView.setVerticalScrollBarEnabled(false);
        listView.setFastScrollEnabled(false);

        footerView = LayoutInflater.from(this).inflate(R.layout.layout_my_car_footer, listView, false);
        // Passing false makes the footer unselectable, so item clicks only report car rows and
        // their positions index carAdapter's list directly.
        listView.addFooterView(footerView, null, false);
        footerView.findViewById(R.id.btn_add_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddCarActivity.launch(CarListActivity.this);
            }
        });
    }

    private void refreshCars() {
        List<CarItem> items = AppDatabase.getBoxStore().boxFor(CarItem.class).getAll();
        Box<ParkingRecordItem> prBox = AppDatabase.getBoxStore().boxFor(ParkingRecordItem.class);
        for (int i = 0 ; i < items.size(); i++) {
            CarItem item = items.get(i);
            // Counts the records whose province abbreviation and plate number both equal this
            // car's, ignoring case. The count is set on the loaded item only and is not written
            // back.
            item.parkingTimes = prBox.query().equal(
                    ParkingRecordItem_.provinceAbbr,
                    item.provinceAbbr,
                    QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .equal(ParkingRecordItem_.plateNum,
                            item.plateNum,
                            QueryBuilder.StringOrder.CASE_INSENSITIVE)
                    .build().count();
        }

        carAdapter.setCars(items);
    }
}
