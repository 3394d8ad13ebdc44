/*
 * Login outcome callbacks; DDianleChannel turns them into result codes 3, 4 and 11.
 */
package com.rentetor.sdk.callback;

import com.rentetor.sdk.bean.UserInfoModel;

public interface LoginCallback {
    void loginSuccess(UserInfoModel userInfo);

    void loginFailed();

    void logout();
}
