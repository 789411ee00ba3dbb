/*
 * Holds one message with its tag, text and a link.
 */
package cn.selronix.app.chetingna.car.model;

public class DevMsgItem {
    public String tag; //消息标签
    public String msg; //消息内容
    public String url;

}
