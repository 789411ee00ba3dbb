/*
 * Lists the user's cars with the editable adapter; tapping a row opens that car in EditCarActivity
 * as JSON.
 */
package cn.selronix.app.chetingna.car.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.selronix.app.chetingna.car.model.CarItem;
import cn.selronix.common.annotation.PageTitle;

import com.blankj.utilcode.util.GsonUtils;

@PageTitle(title = "我的爱车")
public class MyCarListActivity extends CarListActivity {
    public static void launch(Context from) {
        Intent intent = new Intent(from, MyCarListActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void initContent() {
        super.initContent();

        listView.setOnItemClickListener(this::onItemClick);
    }

    private void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes carAdapter's list directly because the footer is not selectable.
        // The whole CarItem, id included, is serialised so the editor works on that same stored
        // entry.
        CarItem selectedItem = carAdapter.getCars().get(position);
        EditCarActivity.launch(this, GsonUtils.toJson(selectedItem));
    }

    @Override
    protected boolean isEditable() {
        return true;
    }
}
