/*
 * Holds a province's name, abbreviation and pinyin spelling, and provides a comparator that orders
 * items by pinyin only.
 */
package cn.selronix.app.chetingna.common.model;

import java.util.Comparator;

public class ProvinceItem {
    public String name;
    public String abbr;
    public String pinyin_name;

    public ProvinceItem(String name, String abbr, String pinyin_name) {
        this.name = name;
        this.abbr = abbr;
        this.pinyin_name = pinyin_name;
    }

    public static class PinyinComparator implements Comparator<ProvinceItem> {
        @Override
        public int compare(ProvinceItem a, ProvinceItem b) {
            return comparePinyin(a, b);
        }

        public int comparePinyin(ProvinceItem a, ProvinceItem b) {
            // Case is ignored, so pinyin values that differ only in case compare equal; a null
            // pinyin_name throws NullPointerException.
            return a.pinyin_name.compareToIgnoreCase(b.pinyin_name);
        }
    }
}
