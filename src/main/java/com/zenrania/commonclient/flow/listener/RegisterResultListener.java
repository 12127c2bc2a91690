/*
 * Session callbacks: login with a session key, user data from a create-user response, refresh, and
 * logout.
 */
package com.zenrania.commonclient.flow.listener;

import com.zenrania.changers.data.web.user.IUserApi;

public interface RegisterResultListener {
    void            onLogin(final String sessionKey);

    void            onUserLoaded(final IUserApi.CreateUserResponseData response);

    void            onUserRefresh();

    void            onLogout();
}
