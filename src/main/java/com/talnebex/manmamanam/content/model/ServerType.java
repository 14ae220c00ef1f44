/*
 * Chooses which manager DaoManager.getDao builds an uncached DAO against.
 */
package com.talnebex.manmamanam.content.model;

public enum ServerType {
    REMOTE, SOCKET, LOCAL,
}
