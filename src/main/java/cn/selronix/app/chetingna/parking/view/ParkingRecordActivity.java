/*
 * Lists stored parking records from ObjectBox, newest first, under a header with three figures:
 * total count, records started in the last 30 days, and the longest single duration. refreshStats
 * reruns every query and reloads the adapter. It runs at start and after clearing, and it is also
 * handed to the adapter as its callback. Clearing deletes every record and posts an EventBus
 * string so other parts can react. Tapping a record that has coordinates opens FindCarMapActivity
 * at that spot.
 */
package cn.selronix.app.chetingna.parking.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.selronix.app.chetingna.AppDatabase;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.common.util.TimeFormat;
import cn.selronix.app.chetingna.parking.model.ParkingRecordAdapter;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem_;
import cn.selronix.common.activity.BaseActivity;
import cn.selronix.common.annotation.PageTitle;

import com.blankj.utilcode.util.CollectionUtils;

import io.objectbox.Box;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

@PageTitle(title = "停车记录")
public class ParkingRecordActivity extends BaseActivity {
    /**
     * These views are assigned in initList, so initList must run before refreshStats reads them.
     */
    private ParkingRecordAdapter adapter;
    private LinearLayout totalStatLayout;
    private LinearLayout monthlyStatLayout;
    private LinearLayout maxDurationStatLayout;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ParkingRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_parking_record;
    }

    @Override
    protected void initContent() {
        super.initContent();

        initList();
        refreshStats();
    }

    private void initList() {
        ListView list = findViewById(R.id.lv_parking_record);

        View headerView = LayoutInflater.from(this)
                .inflate(R.layout.layout_parking_recorder_header, list, false);
        // The header is added as not selectable, and it moves every record down one list position.
        list.addHeaderView(headerView, null, false);
        list.setVerticalScrollBarEnabled(false);
        list.setFastScrollEnabled(false);
        list.setOnItemClickListener(this::onRecordItemClick);
        this.adapter = new ParkingRecordAdapter(this);
        list.setAdapter(adapter);

        totalStatLayout = headerView.findViewById(R.id.lt_total_parking_stat);
        TextView totalStatText = totalStatLayout.findViewById(R.id.tv_parking_stat_type);
        totalStatText.setText("总记录");

        monthlyStatLayout = headerView.findViewById(R.id.lt_monthly_parking_stat);
        TextView monthlyStatText = monthlyStatLayout.findViewById(R.id.tv_parking_stat_type);
        monthlyStatText.setText("30天记录");

        maxDurationStatLayout = headerView.findViewById(R.id.lt_max_parking_duration);
        TextView maxDurationStatText = maxDurationStatLayout.findViewById(R.id.tv_parking_stat_type);
        maxDurationStatText.setText("单次最长");

        // Inflated without a parent, then placed in the title bar through addRightButton.
        TextView clearBtn = (TextView) LayoutInflater.from(this).inflate(R.layout.layout_common_text_btn, null, false);
        clearBtn.setText("清空");
        addRightButton(clearBtn);
        clearBtn.setOnClickListener(this::onClearClick);
    }

    private void onRecordItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list header takes position 0
        ParkingRecordItem itemBean = (ParkingRecordItem) adapter.getItem(position - 1);
        // Records missing either coordinate do nothing when tapped.
        if (itemBean.latitude != null && itemBean.longitude != null) {
            FindCarMapActivity.launch(this, itemBean.latitude, itemBean.longitude);
        }
    }

    private void onClearClick(View view) {
        // removeAll deletes the whole box with no confirmation.
        AppDatabase.getBoxStore().boxFor(ParkingRecordItem.class).removeAll();
        EventBus.getDefault().post("parking_record_database_modified");
        refreshStats();
    }

    private void refreshStats() {
        Box<ParkingRecordItem> recordBox = AppDatabase.getBoxStore().boxFor(ParkingRecordItem.class);
        TextView totalView = totalStatLayout.findViewById(R.id.tv_parking_stat_value);
        totalView.setText(recordBox.count() + "次");

        // start timestamps are in seconds; 2592000 seconds are 30 days
        long monthlyCount = recordBox.query()
                .greater(ParkingRecordItem_.startTs, System.currentTimeMillis() / 1000L - 2592000L)
                .build()
                .count();
        TextView monthlyView = monthlyStatLayout.findViewById(R.id.tv_parking_stat_value);
        monthlyView.setText(monthlyCount + "次");

        // Sorted by duration descending, so the first element is the longest stay; an empty box
        // shows "-".
        List<ParkingRecordItem> oneTimeItems = recordBox.query()
                .orderDesc(ParkingRecordItem_.duration)
                .build()
                .find();
        if (CollectionUtils.isEmpty(oneTimeItems)) {
            TextView onetimeView = maxDurationStatLayout.findViewById(R.id.tv_parking_stat_value);
            onetimeView.setText("-");
        } else {
            TextView onetimeView = maxDurationStatLayout.findViewById(R.id.tv_parking_stat_value);
            onetimeView.setText(TimeFormat.formatRoundedDuration(oneTimeItems.get(0).duration));
        }

        // Records are ordered by start time descending, so the newest is at the top.
        List<ParkingRecordItem> records = recordBox.query()
                .orderDesc(ParkingRecordItem_.startTs)
                .build()
                .find();
        adapter.setItems(records);
        // The adapter gets refreshStats as its callback, so changes it reports refresh both the
        // header and the list.
        adapter.setListener(this::refreshStats);
    }
}
