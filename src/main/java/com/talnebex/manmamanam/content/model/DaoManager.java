/*
 * Process-wide singleton that creates and caches DAO objects, one per DAO class, each wired to the
 * server manager that backs it. getDao first checks the cache, then dispatches on ServerType.
 * Remote and socket DAOs are built through a no-argument constructor. Local ones are built through
 * a reflected constructor taking the local database connection source and the entity class. The
 * cache is keyed by class alone, so after the first request a DAO class comes back with its
 * original manager whatever server type is passed later. init and clearDb empty the cache so later
 * calls build fresh instances.
 */
package com.talnebex.manmamanam.content.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.talnebex.manmamanam.content.common.entity.StandardEntity;
import com.talnebex.manmamanam.content.model.dao.ServerDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.RemoteServerManager;
import com.talnebex.manmamanam.content.model.server.cloud.socket.SocketServerManager;
import com.talnebex.manmamanam.content.model.server.local.LocalServerManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class DaoManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final DaoManager instance = new DaoManager();

    /**
     * Entries are added only under the daoMap lock and removed only by init and clearDb.
     */
    private final Map<Class<? extends ServerDao>, ServerDao> daoMap = new HashMap<>();

    private RemoteServerManager remoteServerManager = new RemoteServerManager();
    private LocalServerManager localServerManager = new LocalServerManager();
    private SocketServerManager socketServerManager = new SocketServerManager();

    //region - constructor & instance
    private DaoManager() {

    }

    public void init()
    {
        // Emptying the cache here means the next getDao call for any class builds a new instance
        // against the current managers.
        daoMap.clear();
        remoteServerManager.getQueryBuilder().init();
    }

    public static DaoManager getInstance() {
        return instance;
    }
    //endregion

    //region - DB Manager
    public void clearDb(Context context) {
        // Drops the local database first, then swaps in a fresh LocalServerManager and empties the
        // cache, so local DAOs built afterwards use the new manager's connection source instead of
        // the old one.
        localServerManager.clearDB(context);
        localServerManager = new LocalServerManager();
        daoMap.clear();
    }
    //endregion

    //region - Dao getter
    public <T extends ServerDao> T getDao(Class<T> daoClass, ServerType serverType) {
        ServerDao result = daoMap.get(daoClass);
        if (result != null) {
            return daoClass.cast(result);
        }

        // When the class is not yet cached, a null serverType throws NullPointerException at this
        // switch.
        switch (serverType) {
            case REMOTE:
                return getRemoteDao(daoClass);
            case LOCAL:
                return getLocalDao(daoClass);
            case SOCKET:
                return getSocketDao(daoClass);
            default:
                throw new UnsupportedOperationException("Server type is not supported.");
        }
    }

    /**
     * Builds an ORMLite DAO straight from the local connection source without caching it; on
     * SQLException it prints the trace and returns null.
     */
    public <T extends StandardEntity> Dao<T,Long> createDao(Class<T> type)
    {
        Dao<T, Long> result=null;
        try {
            result= com.j256.ormlite.dao.DaoManager.createDao(localServerManager.helper.getConnectionSource(), type);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }
    //endregion

    //region - Private Dao getter
    private <T extends ServerDao> T getRemoteDao(Class<T> daoClass) {
        return getRemoteDao(daoClass, remoteServerManager);
    }

    private <T extends ServerDao> T getSocketDao(Class<T> daoClass) {
        return getRemoteDao(daoClass, socketServerManager);
    }

    /**
     * Shared by the remote and socket paths; the only difference between them is the manager
     * passed to setServerManager.
     */
    private <T extends ServerDao> T getRemoteDao(Class<T> daoClass, IServerManager serverManager) {
        ServerDao result = daoMap.get(daoClass);
        if (result != null) {
            return daoClass.cast(result);
        }

        synchronized (daoMap) {
            // Another thread may have added the DAO between the fast-path read and the lock; this
            // path then returns that cached instance.
            if (!daoMap.containsKey(daoClass)) {
                try {
                    // Needs an accessible no-argument constructor; any failure is printed and null
                    // is returned without caching, so a later call tries again.
                    T dao = daoClass.newInstance();
                    dao.setServerManager(serverManager);
                    daoMap.put(daoClass, dao);
                    return daoClass.cast(dao);
                }
                //region - Catch
                catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                //endregion
            }

            return daoClass.cast(daoMap.get(daoClass));
        }
    }
    private <T extends ServerDao> T getLocalDao(Class<T> daoClass) {
        ServerDao result = daoMap.get(daoClass);
        if (result != null) {
            return daoClass.cast(result);
        }

        synchronized (daoMap) {
            if (!daoMap.containsKey(daoClass)) {
                try {
                    // Example: for a class declared as FooDao extends SomeBase<Foo, Long>,
                    // types[0] is Foo.class and args becomes {connection source, Foo.class}. A
                    // class whose direct superclass is not parameterized fails this cast, and the
                    // catch turns that into null.
                    ParameterizedType parameterizedType = (ParameterizedType) daoClass
                            .getGenericSuperclass();
                    Type[] types = parameterizedType.getActualTypeArguments();
                    Object[] args = {localServerManager.helper.getConnectionSource(),
                            types[0]};

                    Constructor<?> ctor = findConstructor(daoClass, args);
                    // If no public constructor matches, nothing is cached and the method falls
                    // through to return null.
                    if (ctor != null) {
                        T dao = (T) ctor.newInstance(args);
                        dao.setServerManager(localServerManager);
                        daoMap.put(daoClass, dao);
                        return daoClass.cast(dao);
                    }
                }
                //region - Catch
                catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                //endregion
                return null;
            }

            return daoClass.cast(daoMap.get(daoClass));
        }
    }
    //endregion

    //region - Find Constructor
    private static Constructor<?> findConstructor(Class<?> daoClass, Object[] args) {
        // Returns the first public constructor whose arity matches and whose parameter types
        // accept each argument's runtime class. getConstructors has no guaranteed order, so with
        // several matches the choice is not fixed. Because args[1] is a Class object, the second
        // parameter must be declared as Class, Type or Object to match.
        for (Constructor<?> ctor : daoClass.getConstructors()) {
            Class<?>[] argTypes = ctor.getParameterTypes();
            if (argTypes.length == args.length) {
                boolean match = true;
                for (int i = 0; i < argTypes.length; i++) {
                    if (!argTypes[i].isAssignableFrom(args[i].getClass())) {
                        match = false;
                        break;
                    }
                }

                if (match) {
                    return ctor;
                }
            }
        }
        return null;
    }
    //endregion
}
