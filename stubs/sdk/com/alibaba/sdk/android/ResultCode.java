// Stand-in for the Alibaba SDK's result codes: only the order-query failure the app compares with.
package com.alibaba.sdk.android;

public class ResultCode {
    public static final ResultCode QUERY_ORDER_RESULT_EXCEPTION = new ResultCode(1001);

    public final int code;

    private ResultCode(int code) {
        this.code = code;
    }
}
