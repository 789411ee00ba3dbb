/*
 * Opens the car form for a new car and, when a stored location has a province, preselects it.
 * After the shared form is built, the first entry of AppConfig's province list whose name appears
 * inside the location's province string fills carItem and the province label, just as a pick in
 * the province picker would.
 */
package cn.selronix.app.chetingna.car.view;

import android.content.Context;
import android.content.Intent;

import cn.selronix.app.chetingna.AppConfig;
import cn.selronix.app.chetingna.R;
import cn.selronix.app.chetingna.common.model.ProvinceItem;
import cn.selronix.common.annotation.PageTitle;

import com.blankj.utilcode.util.StringUtils;

import java.util.List;

@PageTitle(title = "添加新车")
public class AddCarActivity extends CarOpActivity {
    public static void launch(Context from) {
        Intent intent = new Intent(from, AddCarActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void initContent() {
        super.initContent();

        AppConfig.AddrInfo addrInfo = AppConfig.getAddrInfo();
        // With no location or an empty province, the province stays unset and saving will ask for
        // one.
        if ((addrInfo == null) || StringUtils.isEmpty(addrInfo.province)) {
            return;
        }

        // preselect the province of the current location
        List<ProvinceItem> provinces = AppConfig.getProvinces();
        int num = provinces.size();
        for (int i = 0 ; i < num ; i++) {
            ProvinceItem pi = provinces.get(i);
            if (addrInfo.province.contains(pi.name)) {
                carItem.provinceAbbr = pi.abbr;
                carItem.province = pi.name;
                provinceTextView.setText(pi.abbr);
                provinceTextView.setTextColor(getResources().getColor(R.color.C7));
                break;
            }
        }
    }
}
