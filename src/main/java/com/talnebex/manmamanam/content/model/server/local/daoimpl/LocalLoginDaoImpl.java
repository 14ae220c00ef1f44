/*
 * Local LoginDao bound to the LoginResponse table. All four methods, login, verify, resend and
 * server metadata, return null without using the database, so login and verification results can
 * only come from another IServerManager's DAO.
 */
package com.talnebex.manmamanam.content.model.server.local.daoimpl;

import com.j256.ormlite.support.ConnectionSource;
import com.talnebex.manmamanam.content.common.ServerMetaData;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.model.dao.LoginDao;

import java.sql.SQLException;

public class LocalLoginDaoImpl extends LocalBaseDaoImpl<LoginResponse, Long> implements LoginDao {

    public LocalLoginDaoImpl(ConnectionSource connectionSource, Class<LoginResponse> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public LoginResponse login(String phonePrefix, String phoneNumber, String supportedHandlers, String verificationType, String tokenId) {
        // The phone, handler, verification type and token arguments are not read.
        return null;
    }

    @Override
    public LoginResponse verify(LoginResponse loginResponse, String userid, String tokenId, String verificationcode, byte[] cmc, String installationid, String version) {
        // The passed LoginResponse is not stored or returned; the result is null whatever the
        // verification code.
        return null;
    }

    @Override
    public ServerMetaData getServerMetaData() {
        return null;
    }

    @Override
    public LoginResponse resend(String phonePrefix, String phoneNumber, String supportedHandlers, String verificationType, String tokenId) {
        return null;
    }
}
