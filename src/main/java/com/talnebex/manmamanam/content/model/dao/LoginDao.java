/*
 * Declares phone login, code resend and verification, each taking device, push token and platform
 * strings, plus server metadata.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.ServerMetaData;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;

public interface LoginDao {
    LoginResponse login(String mobile, String countryCode,String deviceId,String pushToken,String platform);

    LoginResponse resend(String mobile, String countryCode,String deviceId,String pushToken,String platform);

    /**
     * verify takes the earlier LoginResponse and a byte array device id, unlike the String
     * deviceId taken by login and resend.
     */
    LoginResponse verify(LoginResponse response, String code, String mobile, String countryCode, byte[] deviceId, String pushToken,String platform);

    ServerMetaData getServerMetaData();
}
