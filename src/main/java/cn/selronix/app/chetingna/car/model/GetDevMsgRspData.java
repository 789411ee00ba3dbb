/*
 * Wraps the message list returned by the message request.
 */
package cn.selronix.app.chetingna.car.model;

import java.util.List;

public class GetDevMsgRspData {
    public List<DevMsgItem> msg_list;
}
