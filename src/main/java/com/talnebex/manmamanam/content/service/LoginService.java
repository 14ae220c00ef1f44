/*
 * Forwards the phone-based login steps to the remote login DAO. login or resend starts
 * verification, verify completes it using the earlier response, and getServerMetaData reads server
 * metadata. login and resend send an identical handler list.
 */
package com.talnebex.manmamanam.content.service;

import com.talnebex.manmamanam.content.common.ServerMetaData;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl.RemoteLoginDaoImpl;

public class LoginService extends AbsService {
    private RemoteLoginDaoImpl remoteLoginDao;

    public LoginService() {
        super();
        remoteLoginDao = daoManager.getDao(RemoteLoginDaoImpl.class, ServerType.REMOTE);
    }

    public LoginResponse login(String phonePrefix, String phoneNumber, String verificationType, String lang) {
        // The supported-handler list is fixed here rather than supplied by the caller; resend
        // declares its own copy, so a change must be made in both places.
        String supportedHandlers = "1,2";
        return remoteLoginDao.login(phonePrefix, phoneNumber, supportedHandlers, verificationType, lang);
    }

    /**
     * The previous response, code, device bytes, token and version pass through unchanged, and the
     * DAO's new response is returned.
     */
    public LoginResponse verify(LoginResponse loginResponse, String phonePrefix, String phoneNumber, String verificationCode, byte[] cmc, String tokenId, String version) {
        LoginResponse loginResponse2 = remoteLoginDao.verify(loginResponse, phonePrefix, phoneNumber, verificationCode, cmc, tokenId, version);
        return loginResponse2;
    }

    public ServerMetaData getServerMetaData() {
        return remoteLoginDao.getServerMetaData();
    }

    public LoginResponse resend(String phonePrefix, String phoneNumber, String verificationType, String lang) {
        String supportedHandlers = "1,2";
        return remoteLoginDao.resend(phonePrefix, phoneNumber, supportedHandlers, verificationType, lang);
    }
}
