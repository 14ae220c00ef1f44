/*
 * Callbacks the login step views use to send the dialog back to number entry, advance it after a
 * login response, or finish after verification.
 */
package com.talnebex.dootak.content.login;

import com.talnebex.manmamanam.content.common.entity.LoginResponse;

public interface OnLoginResponseListener {
    void editNumber();

    void successfulLogin(LoginResponse loginResponse, String phonePrefix, String phoneNumber);

    void successfulVerify(LoginResponse loginResponse);
}
