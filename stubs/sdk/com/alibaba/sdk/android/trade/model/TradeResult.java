// Stand-in for the Taobao trade SDK's payment result; no payment happens here, so it stays empty.
package com.alibaba.sdk.android.trade.model;

public class TradeResult {
}
