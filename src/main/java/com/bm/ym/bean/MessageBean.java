/*
 * Read-only message record: title, content and creation time as strings, exposed through getters
 * only.
 */
package com.bm.ym.bean;

/**
 * 消息，经 Bundle 传给 MsgDetailActivity。
 */
public class MessageBean extends BaseBean {
    private String msgTitle;//标题
    private String msgContent;//内容
    private String createDT;//时间

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getCreateDT() {
        return createDT;
    }
}
