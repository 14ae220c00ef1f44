/*
 * Shared base for the local ORMLite DAOs. It ties each DAO to one entity table through the
 * connection source and entity class, and it holds the server manager that is injected through the
 * ServerDao interface.
 */
package com.talnebex.manmamanam.content.model.server.local.daoimpl;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.talnebex.manmamanam.content.model.IServerManager;
import com.talnebex.manmamanam.content.model.dao.ServerDao;
import com.talnebex.manmamanam.content.model.server.local.LocalServerManager;

import java.sql.SQLException;

public abstract class LocalBaseDaoImpl <T,ID> extends BaseDaoImpl<T,ID> implements ServerDao
{
    LocalServerManager serverManager;
    protected LocalBaseDaoImpl(ConnectionSource connectionSource, Class<T> dataClass) throws SQLException
    {
        super(connectionSource,dataClass);
    }

    @Override
    public void setServerManager(IServerManager serverManager)
    {
        // The cast means only a LocalServerManager may be passed; any other IServerManager throws
        // ClassCastException here, and the field stays null until this is called.
        this.serverManager = (LocalServerManager)serverManager;
    }
}
