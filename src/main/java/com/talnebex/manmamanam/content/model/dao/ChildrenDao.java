/*
 * Declares lookup by user id, store, Update and delete for Child records.
 */
package com.talnebex.manmamanam.content.model.dao;

import com.talnebex.manmamanam.content.common.entity.Child;

import java.util.List;

public interface ChildrenDao {
    List<Child> findChildren(long userId);
    Child store(Child child);
    Child Update(Child child);
    boolean deleteChild(Child child);
}
