/*
 * Lets the user pick one of the stored cars, shown with the non-editable adapter, and returns it
 * as JSON under car_item. When launched with the flag set, a footer button also appears that
 * returns delete_sel true instead, so the caller can drop its current choice. Both answers come
 * back as RESULT_OK, so the caller has to check which extra is present.
 */
package cn.selronix.app.chetingna.car.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.car.model.CarItem;
import cn.selronix.common.annotation.PageTitle;

import com.blankj.utilcode.util.GsonUtils;

@PageTitle(title = "选择爱车")
public class SelectCarActivity extends CarListActivity {
    public static final String PARAM_KEY_DELETE_SEL = "delete_sel";
    public static final String PARAM_KEY_IS_SELECTED = "is_selected";
    public static final String PARAM_KEY_CAR_ITEM = "car_item";

    public static void launchForResult(Activity from, int requestId, boolean isMySel) {
        Intent intent = new Intent(from, SelectCarActivity.class);
        intent.putExtra(PARAM_KEY_IS_SELECTED, isMySel);
        from.startActivityForResult(intent, requestId);
    }

    @Override
    protected void initContent() {
        super.initContent();
        // footerView is set by the parent's initContent, so this lookup must run after
        // super.initContent.
        Button deleteButton = footerView.findViewById(R.id.btn_delete_sel);
        deleteButton.setOnClickListener(this::onDeleteSelectionClick);
        if (getIntent().getBooleanExtra(PARAM_KEY_IS_SELECTED, false)) {
            deleteButton.setVisibility(View.VISIBLE);
        }

        listView.setOnItemClickListener(this::onCarSelected);
    }

    private void onDeleteSelectionClick(View view) {
        Intent intent = new Intent();
        intent.putExtra(PARAM_KEY_DELETE_SEL, true);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onCarSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The footer is unselectable, so the position indexes carAdapter's list directly.
        CarItem selectedItem = carAdapter.getCars().get(position);
        String carItemJson = GsonUtils.toJson(selectedItem);
        Intent intent = new Intent();
        intent.putExtra(PARAM_KEY_CAR_ITEM, carItemJson);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected boolean isEditable() {
        return false;
    }
}
