/*
 * Stores, updates, deletes and looks up Child rows in the local table through ORMLite. SQL
 * failures are printed and come back as null or false instead of being thrown, so callers must
 * check each return value.
 */
package com.talnebex.manmamanam.content.model.server.local.daoimpl;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.talnebex.manmamanam.content.common.entity.Child;
import com.talnebex.manmamanam.content.model.dao.ChildrenDao;

import java.sql.SQLException;
import java.util.List;

public class LocalChildrenDaoImpl extends LocalBaseDaoImpl<Child, Long> implements ChildrenDao {
    public LocalChildrenDaoImpl(ConnectionSource connectionSource, Class<Child> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    @Override
    public Child store(Child children) {
        // A null child comes straight back as null without touching the table; otherwise
        // createOrUpdate inserts a new row, or updates the row that has the same id.
        if (children == null) return null;
        try {
            createOrUpdate(children);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return children;
    }

    @Override
    public boolean deleteChild(Child children) {
        boolean result = false;
        try {
            DeleteBuilder<Child, Long> deleteBuilder = deleteBuilder();
            // Rows are matched on the id alone. A null argument throws NullPointerException, since
            // only SQLException is caught.
            deleteBuilder.where().eq("Id", children.Id);
            int deletedCount = delete(deleteBuilder.prepare());
            if(deletedCount != 0)
                result = true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public Child Update(Child child)
    {
        try
        {
            int numberOfRows = update(child);
            // Unlike store, this never inserts: if no row has the child's id, zero rows change and
            // null is returned.
            if (numberOfRows == 0) return null;
        }
        catch (SQLException e)
        {
            e.printStackTrace();
            return null;
        }
        return child;
    }
    @Override
    public List<Child> findChildren(long parentId) {
        List<Child> children = null;
        try {
            // Gives an empty list when no child has this parent id, and null only when the query
            // fails.
            children = queryForEq("Parent_id", parentId);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return children;
    }
}
