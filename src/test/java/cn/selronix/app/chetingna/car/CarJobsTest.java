/*
 * Drives the car screens through Robolectric the way a user would. It seeds an ObjectBox store
 * with cars and parking records, starts activities, and clicks and types into their views; for the
 * brand picker it serves a canned brand list from a MockWebServer. CarRulesTest reuses the static
 * helpers through a static import. car and record write straight to the store, row builds a fresh
 * row view from a list adapter, and click idles the main looper so posted work has finished before
 * the test reads the screen. Robolectric only records the activities a screen starts, so each test
 * builds the next screen from the recorded intent and hands results back with receiveResult.
 */
package cn.selronix.app.chetingna.car;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.GsonUtils;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import cn.selronix.app.chetingna.AppConfig;
import cn.selronix.app.chetingna.AppDatabase;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.TestSupport;
import cn.selronix.app.chetingna.car.model.CarItem;
import cn.selronix.app.chetingna.car.view.AddCarActivity;
import cn.selronix.app.chetingna.car.view.EditCarActivity;
import cn.selronix.app.chetingna.car.view.MyCarListActivity;
import cn.selronix.app.chetingna.car.view.SelectBrandActivity;
import cn.selronix.app.chetingna.car.view.SelectCarActivity;
import cn.selronix.app.chetingna.car.view.SelectProvinceAbbrActivity;
import cn.selronix.app.chetingna.parking.model.ParkingRecordItem;
import cn.selronix.common.ui.sidebar.IndexSideBar;
import io.objectbox.Box;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The car jobs as a person does them: my cars, add, edit/delete, brand picker, choosing a car. */
@RunWith(RobolectricTestRunner.class)
public class CarJobsTest {
    /**
     * Set only by the brand picker test. JUnit makes a new instance for each test, so the field
     * stays null in the other tests and tearDown skips it.
     */
    private MockWebServer server;

    /**
     * Clears the located address before each test. AppConfig keeps it in a static field, so a
     * province set by one test could otherwise carry over into the next.
     */
    @Before
    public void setUp() throws Exception {
        setAddr(null);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.shutdown();
        }
    }

    /**
     * Replaces AppConfig's private static config by reflection. null removes it, so the screens
     * see no located province. Any other value is parsed into the field's own type from JSON that
     * holds only addr_info.province; setAddr("广东省") parses {"addr_info":{"province":"广东省"}}. The
     * province is pasted in unescaped, so it must not contain a double quote.
     */
    static void setAddr(String province) throws Exception {
        Field f = AppConfig.class.getDeclaredField("config");
        f.setAccessible(true);
        f.set(null, province == null ? null
                : GsonUtils.fromJson("{\"addr_info\":{\"province\":\"" + province + "\"}}", f.getType()));
    }

    /**
     * Every test here that touches this box calls TestSupport.useDatabase first.
     */
    static Box<CarItem> cars() {
        return AppDatabase.getBoxStore().boxFor(CarItem.class);
    }

    /**
     * Stores a car with a fixed brand (id 1, 奥迪) and series A4L, so tests only vary the plate and
     * the default flag. ObjectBox put assigns the id, which the returned object then carries.
     */
    static CarItem car(String abbr, String plate, boolean isDefault) {
        CarItem c = new CarItem();
        c.provinceAbbr = abbr;
        c.plateNum = plate;
        c.brandId = "1";
        c.brandName = "奥迪";
        c.carSeries = "A4L";
        c.isDefault = isDefault;
        cars().put(c);
        return c;
    }

    /**
     * Stores a parking record that holds only a province abbreviation and a plate, which is enough
     * for the per-plate count on the car list.
     */
    static void record(String abbr, String plate) {
        ParkingRecordItem r = new ParkingRecordItem();
        r.provinceAbbr = abbr;
        r.plateNum = plate;
        AppDatabase.getBoxStore().boxFor(ParkingRecordItem.class).put(r);
    }

    /**
     * Asks the adapter for a new row view, passing null as convertView, instead of reading the
     * ListView's child views. The row therefore reflects the adapter's data at the moment of the
     * call. Rows after the cars are the footer.
     */
    static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper after the click, so work the click handler posts to the main thread
     * has run before the next assertion.
     */
    static void click(View v, int id) {
        v.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text without idling the looper. TextWatchers on the field run synchronously inside
     * setText, so a filter driven by them applies at once.
     */
    static void type(View v, int id, String s) {
        ((EditText) v.findViewById(id)).setText(s);
    }

    /**
     * Builds the brand list from entries whose last character is the first letter and whose rest
     * is the name; ids and logos come from the argument position. "奥迪A" at index 1 becomes id "1",
     * brand_name "奥迪", brand_logo "logo1", first_letter "A". The finished JSON goes through
     * TestSupport.ok, whose output is the served body.
     */
    static String brandsJson(String... nameLetter) {
        StringBuilder sb = new StringBuilder("{\"brand_list\":[");
        for (int i = 0; i < nameLetter.length; i++) {
            String s = nameLetter[i];
            // The first entry gets no leading comma. Each entry needs at least one character, the
            // letter, or charAt(length - 1) throws.
            sb.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i).append("\",\"brand_name\":\"")
                    .append(s, 0, s.length() - 1).append("\",\"brand_logo\":\"logo").append(i)
                    .append("\",\"first_letter\":\"").append(s.charAt(s.length() - 1)).append("\"}");
        }
        return TestSupport.ok(sb.append("]}").toString());
    }

    /**
     * Queues the response first, so it is waiting whenever the screen built next makes its
     * request. The activity goes back through out[0] because the return value is the list view.
     * The method waits until the adapter holds one row per brand and asserts that count, so a
     * stuck load fails here rather than in later checks.
     */
    static ListView openBrands(MockWebServer server, SelectBrandActivity[] out, String... brands) throws Exception {
        server.enqueue(new MockResponse().setBody(brandsJson(brands)));
        out[0] = Robolectric.buildActivity(SelectBrandActivity.class).setup().get();
        ListView lv = out[0].findViewById(R.id.lv_car_brand);
        TestSupport.idleUntil(() -> lv.getAdapter().getCount() == brands.length);
        assertEquals(brands.length, lv.getAdapter().getCount());
        return lv;
    }

    /**
     * The window's decor view, used as the root for findViewById so every view in the screen's
     * content can be reached.
     */
    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void myCarsShowPlateSeriesDefaultAndParkingCountPerPlate() {
        TestSupport.useDatabase();
        car("粤", "B12345", true);
        car("湘", "A00001", false);
        // Of these four records, two count for 粤B12345: the lower-case b12345 and B12345. B99999
        // is another plate, and 湘B12345 is the same plate under another province. None of them
        // match 湘A00001.
        record("粤", "b12345");
        record("粤", "B12345");
        record("粤", "B99999");
        record("湘", "B12345");
        // setup takes the activity through create, start and resume, so the list is already filled
        // from the store seeded above.
        ListView lv = Robolectric.buildActivity(MyCarListActivity.class).setup().get().findViewById(R.id.lv_my_car);
        View first = row(lv, 0);
        View second = row(lv, 1);
        assertEquals("粤B12345", text(first, R.id.tv_plate_num));
        assertEquals("A4L", text(first, R.id.tv_car_series));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_default_car).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.tv_default_car).getVisibility());
        // the plate is matched without regard to case, and only under the car's own province
        assertEquals("已停2次", text(first, R.id.tv_parking_stat));
        assertEquals("已停0次", text(second, R.id.tv_parking_stat));
    }

    @Test
    public void addCarFromTheListWithProvinceGridBrandAndDefault() throws Exception {
        TestSupport.useDatabase();
        setAddr("广东省");
        MyCarListActivity list = Robolectric.buildActivity(MyCarListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_my_car);
        // With no cars stored, the only row is the footer, so the last row holds the add button.
        // The click only records an intent, and the test builds AddCarActivity from that intent.
        click(row(lv, lv.getAdapter().getCount() - 1), R.id.btn_add_car);
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // With the located province 广东省, the form opens with 粤 already chosen.
        assertEquals("粤", text(root(add), R.id.tv_selected_province));

        click(root(add), R.id.rl_select_province);
        ShadowActivity.IntentForResult prov = shadowOf(add).getNextStartedActivityForResult();
        SelectProvinceAbbrActivity grid = Robolectric.buildActivity(SelectProvinceAbbrActivity.class,
                prov.intent).setup().get();
        GridView gv = grid.findViewById(R.id.gv_province_abbr);
        // Scans the grid adapter until a row reads 浙, so the test does not depend on the grid's
        // order. 浙 must be present or the scan runs past the last row.
        int zj = 0;
        while (!"浙".equals(text(gv.getAdapter().getView(zj, null, gv), R.id.tv_province_abbr))) {
            zj++;
        }
        // A null view still fires the item listener for position zj. Picking finishes the grid,
        // and its result is passed to the add screen by hand.
        gv.performItemClick(null, zj, zj);
        assertTrue(grid.isFinishing());
        shadowOf(add).receiveResult(prov.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        assertEquals("浙", text(root(add), R.id.tv_selected_province));

        // The brand picker is not run here. The test checks that the add screen started it, then
        // returns a pick directly.
        click(root(add), R.id.rl_car_brand);
        Intent brand = shadowOf(add).getNextStartedActivity();
        assertEquals(SelectBrandActivity.class.getName(), brand.getComponent().getClassName());
        shadowOf(add).receiveResult(brand, Activity.RESULT_OK,
                new Intent().putExtra("id", "2").putExtra("name", "宝马").putExtra("logo", "logo2"));
        assertEquals("宝马", text(root(add), R.id.tv_selected_brand_name));
        type(root(add), R.id.et_plate_num, "A12345");
        type(root(add), R.id.et_car_series, "X5");
        ((SwitchButton) add.findViewById(R.id.sb_set_default)).setChecked(true);
        click(root(add), R.id.btn_save_car);

        assertEquals("添加成功", TestSupport.toast());
        assertTrue(add.isFinishing());
        List<CarItem> all = cars().getAll();
        assertEquals(1, all.size());
        CarItem c = all.get(0);
        // The full province name 浙江 is stored next to the abbreviation. Brand id, name and logo
        // come from the extras returned by the picker.
        assertEquals("浙江 浙 A12345 2 宝马 logo2 X5 true", c.province + " " + c.provinceAbbr + " " + c.plateNum
                + " " + c.brandId + " " + c.brandName + " " + c.brandLogo + " " + c.carSeries + " " + c.isDefault);
        // The list activity built before the add screen is still running, and its first row now
        // shows the new car.
        assertEquals("浙A12345", text(row(lv, 0), R.id.tv_plate_num));
    }

    @Test
    public void editCarKeepsItsIdAndDeleteRemovesIt() {
        TestSupport.useDatabase();
        // Only one car exists, so position 0 is that car and position 1 is the footer.
        long id = car("粤", "B12345", false).id;
        MyCarListActivity list = Robolectric.buildActivity(MyCarListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_my_car);
        // Tapping a car row records an intent for EditCarActivity. The screen built from that
        // intent opens with the stored car's fields filled in.
        lv.performItemClick(null, 0, 0);
        EditCarActivity edit = Robolectric.buildActivity(EditCarActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("B12345", text(root(edit), R.id.et_plate_num));
        assertEquals("A4L", text(root(edit), R.id.et_car_series));
        assertEquals("粤", text(root(edit), R.id.tv_selected_province));
        assertEquals("奥迪", text(root(edit), R.id.tv_selected_brand_name));
        type(root(edit), R.id.et_car_series, "Q5");
        click(root(edit), R.id.btn_save_car);
        List<CarItem> all = cars().getAll();
        assertEquals(1, all.size());
        // The id is unchanged and there is still one car, so saving the edit updated the stored
        // object instead of adding a second one.
        assertEquals(id, all.get(0).id);
        assertEquals("Q5", text(row(lv, 0), R.id.tv_car_series));

        // A fresh edit screen is opened for the delete.
        lv.performItemClick(null, 0, 0);
        EditCarActivity del = Robolectric.buildActivity(EditCarActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        click(root(del), R.id.btn_delete_car);
        assertEquals("已删除", TestSupport.toast());
        assertTrue(del.isFinishing());
        assertEquals(0, cars().count());
        assertEquals(1, lv.getAdapter().getCount()); // only the footer is left
    }

    @Test
    public void brandPickerSortsJumpsSearchesAndReturnsThePick() throws Exception {
        // Only this test needs the network, so only it starts the mock backend.
        server = TestSupport.backend();
        SelectBrandActivity[] a = new SelectBrandActivity[1];
        // Sorted by letter these read 奥迪, 宝马, 奔驰, 大众, 丰田, 哈弗, …, so 哈弗 is at index 5. Only the
        // first brand of each letter shows its letter.
        ListView lv = openBrands(server, a, "大众D", "奥迪A", "宝马B", "丰田F", "奔驰B", "哈弗H", "吉利J", "理想L",
                "马自达M", "日产R", "特斯拉T", "五菱W", "小鹏X", "众泰Z");
        View r0 = row(lv, 0);
        assertEquals("奥迪", text(r0, R.id.tv_brand_name));
        assertEquals("A", text(r0, R.id.tv_first_letter));
        assertEquals("奔驰", text(row(lv, 2), R.id.tv_brand_name));
        assertEquals(View.GONE, row(lv, 2).findViewById(R.id.tv_first_letter).getVisibility());

        // touching "H" (8th of 27 letters) on the side bar brings 哈弗 (index 5) to the top
        IndexSideBar bar = a[0].findViewById(R.id.sb_letter_index);
        // 7.5/27 of the bar's height is the middle of the eighth slot, index 7. With slots running
        // A to Z and then #, that slot is H.
        float y = bar.getHeight() * 7.5f / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, y, 0));
        // Gives delayed work from the touch 100 ms of looper time before the first visible
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(5, lv.getFirstVisiblePosition());

        View root = root(a[0]);
        click(root, R.id.img_search);
        assertEquals(View.VISIBLE, root.findViewById(R.id.et_search).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.txt_tittle).getVisibility());
        // Typing filters the list at once: only 宝马 matches, and the letter bar is hidden while the
        // list is filtered.
        type(root, R.id.et_search, "宝");
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals(View.GONE, bar.getVisibility());
        // With search open, back closes the search and brings back all 14 brands and the bar
        // instead of leaving the screen.
        click(root, R.id.lt_back);
        assertFalse(a[0].isFinishing());
        assertEquals(View.GONE, root.findViewById(R.id.et_search).getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(14, lv.getAdapter().getCount());

        // Position 1 is 宝马. Its id is 2 because brandsJson numbers the brands in input order, not
        // in the sorted order.
        lv.performItemClick(null, 1, 1);
        assertTrue(a[0].isFinishing());
        Intent picked = shadowOf(a[0]).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(a[0]).getResultCode());
        assertEquals("2 宝马 logo2", picked.getStringExtra("id") + " " + picked.getStringExtra("name") + " "
                + picked.getStringExtra("logo"));
    }

    @Test
    public void selectCarReturnsTheTappedCarAndNoCarOnlyWhenOneIsChosen() {
        TestSupport.useDatabase();
        long id = car("粤", "B12345", false).id;
        // The intent is built explicitly so the same object can gain the is-selected extra for the
        // second screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectCarActivity.class);
        SelectCarActivity first = Robolectric.buildActivity(SelectCarActivity.class, intent).setup().get();
        ListView lv = first.findViewById(R.id.lv_my_car);
        // With one car stored, row 1 is the footer.
        View footer = row(lv, 1);
        assertEquals(View.GONE, footer.findViewById(R.id.btn_delete_sel).getVisibility());
        lv.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        // The chosen car comes back as JSON in the car_item extra and carries its stored id.
        CarItem got = GsonUtils.fromJson(shadowOf(first).getResultIntent().getStringExtra("car_item"), CarItem.class);
        assertEquals(id + "粤B12345", got.id + got.provinceAbbr + got.plateNum);

        SelectCarActivity again = Robolectric.buildActivity(SelectCarActivity.class,
                intent.putExtra(SelectCarActivity.PARAM_KEY_IS_SELECTED, true)).setup().get();
        View footer2 = row((ListView) again.findViewById(R.id.lv_my_car), 1);
        assertEquals(View.VISIBLE, footer2.findViewById(R.id.btn_delete_sel).getVisibility());
        // The footer button only appears when the caller says a car is already chosen. Tapping it
        // finishes with delete_sel set and no car_item.
        click(footer2, R.id.btn_delete_sel);
        assertTrue(again.isFinishing());
        Intent none = shadowOf(again).getResultIntent();
        assertTrue(none.getBooleanExtra("delete_sel", false));
        assertNull(none.getStringExtra("car_item"));
    }
}
