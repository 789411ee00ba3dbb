/*
 * Lets the user pick a parking floor from a fixed list and returns the choice to the caller.
 * launchForResult starts the page for a result. initContent fills the floors from top to bottom
 * (3F down to B4F, then "---" for other), and a tap puts the abbreviation and display name into
 * the result under the public keys, sets RESULT_OK and finishes.
 */
package cn.selronix.app.chetingna.parking.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.parking.model.FloorAdapter;
import cn.selronix.app.chetingna.parking.model.FloorItem;
import cn.selronix.common.activity.BaseActivity;
import cn.selronix.common.annotation.PageTitle;

import java.util.ArrayList;
import java.util.List;

@PageTitle(title = "选择楼层")
public class SelectFloorActivity extends BaseActivity {
    /**
     * Extra keys that the caller reads from the result intent.
     */
    public static final String PARAM_KEY_ABBR = "abbr";
    public static final String PARAM_KEY_NAME = "name";
    /**
     * Shared by the adapter and the click handler. The list has no header, so a click position
     * indexes it directly; for example, position 3 is GF.
     */
    private final List<FloorItem> floors = new ArrayList<>();

    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, SelectFloorActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_floor;
    }

    @Override
    protected void initContent() {
        super.initContent();

        floors.add(new FloorItem("3F", "三层"));
        floors.add(new FloorItem("2F", "二层"));
        floors.add(new FloorItem("1F", "一层"));
        floors.add(new FloorItem("GF", "地面"));
        floors.add(new FloorItem("B1F", "负一层"));
        floors.add(new FloorItem("B2F", "负二层"));
        floors.add(new FloorItem("B3F", "负三层"));
        floors.add(new FloorItem("B4F", "负四层"));
        floors.add(new FloorItem("---", "其他"));

        FloorAdapter adapter = new FloorAdapter(this, floors);
        ListView floorListView = findViewById(R.id.lv_parking_floor);
        floorListView.setAdapter(adapter);
        floorListView.setVerticalScrollBarEnabled(false);
        floorListView.setFastScrollEnabled(false);
        floorListView.setOnItemClickListener(this::onFloorItemClick);
    }

    private void onFloorItemClick(AdapterView<?> parent, View view, int position, long id) {
        FloorItem item = floors.get(position);

        Intent intent = new Intent();
        intent.putExtra(PARAM_KEY_ABBR, item.abbr);
        intent.putExtra(PARAM_KEY_NAME, item.name);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
