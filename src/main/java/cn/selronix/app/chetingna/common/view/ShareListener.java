/*
 * Callbacks that ShareDialog invokes, one for each share target, after it dismisses itself on a
 * tap.
 */
package cn.selronix.app.chetingna.common.view;

public interface ShareListener {
    /**
     * 微信分享事件
     */
    void onWechatShare();

    /**
     * 朋友圈分享事件
     */
    void onMomentsShare();

    /**
     * QQ分享事件
     */
    void onQqShare();

    /**
     * QQ空间分享事件
     */
    void onQzoneShare();
}
