/*
 * Holds one car brand from the brand list, with a comparator that orders brands by first_letter,
 * ignoring case.
 */
package cn.selronix.app.chetingna.car.model;

import java.io.Serializable;
import java.util.Comparator;

public class BrandItem implements Serializable {
    public String id;
    public String brand_name;
    public String brand_logo;
    public String brand_name_py;
    public String first_letter;


    /**
     * This is a raw Comparator: compare casts both arguments, so anything other than a BrandItem
     * throws ClassCastException.
     */
    public static class BrandFirstLetterComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return this.compareFirstLetter((BrandItem) o1, (BrandItem) o2);
        }

        // 按first_letter排序
        public int compareFirstLetter(BrandItem brand1, BrandItem brand2) {
            // A null letter becomes empty and sorts before every letter.
            String letter1 = (brand1.first_letter == null ? "" : brand1.first_letter);
            String letter2 = (brand2.first_letter == null ? "" : brand2.first_letter);
            return letter1.compareToIgnoreCase(letter2);
        }
    }
}
