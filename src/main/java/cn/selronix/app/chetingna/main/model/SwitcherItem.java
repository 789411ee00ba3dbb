/*
 * Bundles a tag, display content and a url, all set together by the single constructor.
 */
package cn.selronix.app.chetingna.main.model;

public class SwitcherItem {
    public String tag;
    public String content;
    public String url;

    public SwitcherItem(String tag, String content, String url) {
        this.tag = tag;
        this.content = content;
        this.url = url;
    }
}
