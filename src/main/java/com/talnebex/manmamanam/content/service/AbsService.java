/*
 * Base for the content services: the constructor fetches the DaoManager singleton so that
 * subclasses can request their DAOs from it. cascadeStoreLocal copies a server entity graph into
 * the local database by reflection. It stores eligible foreign entity references depth first, then
 * the entity itself, and reuses the local row's id when the server copy has none.
 */
package com.talnebex.manmamanam.content.service;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.talnebex.manmamanam.content.common.entity.StandardEntity;
import com.talnebex.manmamanam.content.model.DaoManager;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsService {

    //region Fields
    protected DaoManager daoManager;
    //endregion

    //region Constructor
    protected AbsService(){
        daoManager = DaoManager.getInstance();
    }
    //endregion

    /**
     * Cascade store in local server
     */
    protected <T extends StandardEntity> void cascadeStoreLocal(Class<T> c, T serverObject, T localObject) throws IllegalAccessException, SQLException {
        // A null server object ends the branch, which is how null foreign references stop the
        // recursion.
        if(serverObject == null)
            return;

        Field idField = null;
        List<Field> fields = new ArrayList<>();
        for (Field field : c.getDeclaredFields()) {
            for (int i = 0; i < field.getDeclaredAnnotations().length; i++) {
                Annotation annotation = field.getAnnotations()[i];

                if (annotation instanceof DatabaseField) {
                    DatabaseField dbField = (DatabaseField) annotation;
                    // Only foreign fields without auto-create whose type is a strict subtype of
                    // StandardEntity are queued for cascading.
                    if (dbField.foreign() && !dbField.foreignAutoCreate()) { // handle cascade
                        if (StandardEntity.class.isAssignableFrom(field.getType()) && !StandardEntity.class.equals(field.getType())) {
                            fields.add(field);
                        }
                    } else if (dbField.id() || dbField.generatedId()) {
                        if (idField != null)
                            throw new UnsupportedOperationException("Entity should not have multiple id.");

                        idField = field;
                    }
                }
            }
        }

        for (Field field : fields) { // recursive cascade
            // Children are stored before their parent; each local counterpart is read from the
            // same field of localObject, or is null when there is no localObject.
            cascadeStoreLocal((Class<StandardEntity>) field.getType(), (StandardEntity) field.get(serverObject), localObject != null ? (StandardEntity) field.get(localObject) : null);
        }

        Dao<T, Long> dao = daoManager.createDao(c);
        if (idField == null)
            throw new UnsupportedOperationException("Entity must have an id field.");

        // The id field must hold a Long for this cast. Example: server id 0 and local id 42 set
        // the server object's id to 42, so createOrUpdate updates that local row.
        if(localObject != null && ((Long)idField.get(serverObject)) == 0)
            idField.set(serverObject, idField.get(localObject));

        try {
            // Write failures are only printed, so the caller is not told about them.
            dao.createOrUpdate(serverObject);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
