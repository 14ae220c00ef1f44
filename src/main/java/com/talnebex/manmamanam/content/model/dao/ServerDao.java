/*
 * Lets an IServerManager be supplied to any DAO extending this.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.model.IServerManager;

public interface ServerDao {
    void setServerManager(IServerManager serverManager);
}
