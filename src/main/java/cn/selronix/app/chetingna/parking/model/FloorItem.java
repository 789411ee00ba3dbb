/*
 * Pairs a floor's short abbr with its display name for FloorAdapter rows.
 */
package cn.selronix.app.chetingna.parking.model;

public class FloorItem {
    public String abbr;
    public String name;

    public FloorItem(String abbr, String name) {
        this.abbr = abbr;
        this.name = name;
    }
}
