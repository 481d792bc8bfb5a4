// Stand-in for the Taobao login SDK's signed-in user: the nick and avatar address the app shows.
package com.alibaba.sdk.android.session.model;

public class User {
    public String nick;
    public String avatarUrl;
}
