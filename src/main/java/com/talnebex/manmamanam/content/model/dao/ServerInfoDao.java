/*
 * Declares one call returning the current date as a long.
 */
package com.talnebex.manmamanam.content.model.dao;

public interface ServerInfoDao {
    long getCurrentDate();
}
