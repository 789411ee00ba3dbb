/*
 * Checks the finer rules behind the car screens, reusing CarJobsTest's static helpers. It covers
 * the order and wording of the add form's save checks, the refusal of a duplicate plate, and
 * keeping a single default car. It also covers the letter headers BrandAdapter draws, how
 * IndexSideBar turns a touch height into a letter and when it reports it, and how the brand search
 * filters and closes. Activities that a screen starts are answered with hand-made results instead
 * of being run.
 */
package cn.selronix.app.chetingna.car;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.TestSupport;
import cn.selronix.app.chetingna.car.model.BrandAdapter;
import cn.selronix.app.chetingna.car.model.BrandItem;
import cn.selronix.app.chetingna.car.model.CarItem;
import cn.selronix.app.chetingna.car.view.AddCarActivity;
import cn.selronix.app.chetingna.car.view.SelectBrandActivity;
import cn.selronix.common.ui.sidebar.IndexSideBar;
import okhttp3.mockwebserver.MockWebServer;

import static cn.selronix.app.chetingna.car.CarJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules the car jobs rest on: saving checks, brand letter headers, the letter bar, the brand filter. */
@RunWith(RobolectricTestRunner.class)
public class CarRulesTest {
    /**
     * Started only by the filter test; every other test leaves it null.
     */
    private MockWebServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Checks both the toast and the number of stored cars, so a refused save is seen to write
     * nothing and an accepted one to add exactly one car.
     */
    private static void saveExpecting(AddCarActivity add, String expected, long stored) {
        click(root(add), R.id.btn_save_car);
        assertEquals(expected, TestSupport.toast());
        assertEquals(stored, cars().count());
    }

    /**
     * Answers the brand picker with id 3 and 奔驰 but no logo extra, and a save later succeeds
     * without it.
     */
    private static void pickBrand(AddCarActivity add) {
        click(root(add), R.id.rl_car_brand);
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", "3").putExtra("name", "奔驰"));
    }

    @Test
    public void saveChecksEachFieldRefusesADuplicatePlateAndKeepsOneDefault() throws Exception {
        TestSupport.useDatabase();
        // Cleared here because this class has no @Before that does it.
        setAddr(null);
        CarItem old = car("粤", "B12345", true);
        car("粤", "B00001", false);
        // with no located province, a form with plate, brand and series but no province stores nothing
        AddCarActivity noProvince = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        type(root(noProvince), R.id.et_plate_num, "S1234A");
        pickBrand(noProvince);
        type(root(noProvince), R.id.et_car_series, "卡罗拉");
        saveExpecting(noProvince, "未选择省份", 2);

        // A blank form reports the missing plate first. Filling the fields one at a time then
        // shows that a missing brand is reported before a missing series.
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        saveExpecting(add, "未填写车牌号", 2);
        type(root(add), R.id.et_plate_num, "B00001");
        click(root(add), R.id.rl_select_province);
        // The province result supplies the abbreviation and the name, so the form now reads
        // 粤B00001, which matches a stored car.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("abbr", "粤").putExtra("name", "广东"));
        saveExpecting(add, "未选择品牌", 2);
        pickBrand(add);
        saveExpecting(add, "未填写车系", 2);
        type(root(add), R.id.et_car_series, "C260");
        add.<SwitchButton>findViewById(R.id.sb_set_default).setChecked(true);
        // a refused duplicate leaves every stored car as it was, the default mark too
        saveExpecting(add, "粤B00001已经登记过了", 2);
        assertTrue(cars().get(old.id).isDefault);
        assertFalse(add.isFinishing());

        // Changing only the plate makes the same form valid. The switch is still on, so the new
        // car becomes the default.
        type(root(add), R.id.et_plate_num, "B54321");
        saveExpecting(add, "添加成功", 3);
        assertFalse(cars().get(old.id).isDefault);
        // Index 2 is the newly added third car, and the old default has lost its mark.
        assertTrue(cars().getAll().get(2).isDefault);
    }

    /**
     * Builds a brand with only its name and first letter set, which is all the header tests need.
     */
    private static BrandItem brand(String name, String letter) {
        BrandItem b = new BrandItem();
        b.brand_name = name;
        b.first_letter = letter;
        return b;
    }

    @Test
    public void brandAdapterPutsALetterHeaderBeforeEachGroupIgnoringCase() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // 奥迪 and 阿尔法 form one group even though their letters differ in case, and 宝马 starts the
        // next group. Headers show the letter in upper case, so b is shown as B.
        BrandAdapter adapter = new BrandAdapter(act, Arrays.asList(brand("奥迪", "A"), brand("阿尔法", "a"),
                brand("宝马", "b")));
        FrameLayout parent = new FrameLayout(act);
        View first = adapter.getView(0, null, parent);
        View third = adapter.getView(2, null, parent);
        assertEquals("A", text(first, R.id.tv_first_letter));
        assertEquals(View.VISIBLE, first.findViewById(R.id.divider_view).getVisibility());
        assertEquals("B", text(third, R.id.tv_first_letter));
        assertEquals(View.VISIBLE, third.findViewById(R.id.tv_first_letter).getVisibility());
        // a recycled row of a group's second brand loses the header and divider it showed before
        View second = adapter.getView(1, third, parent);
        assertEquals("阿尔法", text(second, R.id.tv_brand_name));
        assertEquals(View.GONE, second.findViewById(R.id.tv_first_letter).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.divider_view).getVisibility());
    }

    /**
     * Sends one touch at x 5 and the given y, with both the down time and the event time set to
     * now.
     */
    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, y, 0));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void letterBarMapsTouchHeightToALetterOncePerSlot() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        IndexSideBar bar = new IndexSideBar(act);
        // Laid out directly at 540 px tall, with no parent. Each of the 27 slots is therefore 20
        // px: y 250 is slot 12 (M), y 255 stays in M, y 539 is slot 26 (#), and y 600 is below the
        // bar.
        bar.layout(0, 0, 24, 540); // 27 letters A..Z, # of 20 px each
        List<String> got = new ArrayList<>();
        // Records each letter the bar reports, so repeats and omissions both show in the final
        // list.
        bar.setOnTouchingLetterChangedListener(got::add);
        touch(bar, MotionEvent.ACTION_DOWN, 250);
        // A move within the same slot reports nothing new.
        touch(bar, MotionEvent.ACTION_MOVE, 255);
        touch(bar, MotionEvent.ACTION_MOVE, 539);
        Dialog hint = ShadowDialog.getLatestDialog();
        assertTrue(hint.isShowing());
        TextView hintText = hint.getWindow().getDecorView().findViewById(R.id.tv_dialog_content);
        assertEquals("#", hintText.getText().toString());
        assertEquals(act.getResources().getDimension(R.dimen.default_dialog_text_size), hintText.getTextSize(), 0.01f);
        // A move below the bar reports no letter, and the release then hides the hint dialog.
        touch(bar, MotionEvent.ACTION_MOVE, 600);
        touch(bar, MotionEvent.ACTION_UP, 600);
        assertFalse(hint.isShowing());
        touch(bar, MotionEvent.ACTION_DOWN, 250);
        // A cancelled gesture ends like a release.
        touch(bar, MotionEvent.ACTION_CANCEL, 250);
        assertFalse(hint.isShowing());
        // After the cancel, a touch in the same M slot is reported again. The cancel therefore
        // forgot the last letter, just as a release does.
        touch(bar, MotionEvent.ACTION_DOWN, 250);
        assertEquals(Arrays.asList("M", "#", "M", "M"), got);
    }

    @Test
    public void brandFilterMatchesChineseOrPinyinAndBlankRestoresAll() throws Exception {
        server = TestSupport.backend();
        SelectBrandActivity[] a = new SelectBrandActivity[1];
        // Five brands, three of them under B.
        ListView lv = openBrands(server, a, "奥迪A", "宝马B", "奔驰B", "本田B", "大众D");
        View root = root(a[0]);
        click(root, R.id.img_search);
        type(root, R.id.et_search, "宝马");
        assertEquals("宝马", text(row(lv, 0), R.id.tv_brand_name));
        assertEquals(1, lv.getAdapter().getCount());
        // The query is trimmed and also matched as pinyin: ben finds 奔驰 and 本田 but not 宝马.
        type(root, R.id.et_search, " ben ");
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("奔驰本田", text(row(lv, 0), R.id.tv_brand_name) + text(row(lv, 1), R.id.tv_brand_name));
        // A query that is blank after trimming restores all five brands and shows the letter bar
        // again.
        type(root, R.id.et_search, "  ");
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.sb_letter_index).getVisibility());
        // The first back only closes the search; the second one leaves the screen.
        click(root, R.id.lt_back);
        assertFalse(a[0].isFinishing());
        click(root, R.id.lt_back);
        assertTrue(a[0].isFinishing());
    }
}
