// Stand-in for the Taobao login SDK's LoginService: the session starts logged out; showLogin
// signs in one local account at once and logout signs it out again.
// The account comes from the Java system properties stub.login.userId (default "10001"),
// stub.login.nick (default "测试用户") and stub.login.avatarUrl (default ""), read at each login.
package com.alibaba.sdk.android.login;

import android.app.Activity;

import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.session.model.User;

public class LoginService {
    private final LocalSession session = new LocalSession();

    /** The one session of this service; it stays the same object across login and logout. */
    public Session getSession() {
        return session;
    }

    public void showLogin(Activity activity, LoginCallback callback) {
        User user = new User();
        user.nick = System.getProperty("stub.login.nick", "\u6d4b\u8bd5\u7528\u6237"); // 测试用户
        user.avatarUrl = System.getProperty("stub.login.avatarUrl", "");
        session.signIn(System.getProperty("stub.login.userId", "10001"), user);
        if (callback != null) {
            callback.onSuccess(session);
        }
    }

    public void logout(Activity activity, LogoutCallback callback) {
        session.signOut();
        if (callback != null) {
            callback.onSuccess();
        }
    }

    private static class LocalSession implements Session {
        private String userId;
        private User user;

        synchronized void signIn(String userId, User user) {
            this.userId = userId;
            this.user = user;
        }

        synchronized void signOut() {
            userId = null;
            user = null;
        }

        @Override
        public synchronized boolean isLogin() {
            return userId != null;
        }

        /** null while logged out */
        @Override
        public synchronized String getUserId() {
            return userId;
        }

        /** null while logged out */
        @Override
        public synchronized User getUser() {
            return user;
        }
    }
}
