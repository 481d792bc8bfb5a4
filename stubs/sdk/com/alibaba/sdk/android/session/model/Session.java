// Stand-in for the Taobao login SDK's Session: whether someone is signed in, and who.
package com.alibaba.sdk.android.session.model;

public interface Session {
    boolean isLogin();

    String getUserId();

    User getUser();
}
