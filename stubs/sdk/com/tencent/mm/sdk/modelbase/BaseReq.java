// Stand-in for the WeChat SDK's request base class.
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
    /** Tells one request from another. */
    public String transaction;
}
