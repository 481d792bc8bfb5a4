// Stand-in for the Taobao trade SDK's affiliate parameters attached to an item page.
package com.alibaba.sdk.android.trade.model;

public class TaokeParams {
    public String pid;
    public String unionId;
}
