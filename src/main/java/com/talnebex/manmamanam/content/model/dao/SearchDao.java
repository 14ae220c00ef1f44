/*
 * Declares a single text query call and extends ServerDao.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.entity.SearchResult;

public interface SearchDao extends ServerDao {

    SearchResult getSearchResult(String query);
}
