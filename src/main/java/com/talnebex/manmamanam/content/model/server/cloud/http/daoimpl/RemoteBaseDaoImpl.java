/*
 * Provides the shared base for the remote DAOs. It holds the RemoteServerManager they send
 * requests through, wraps the JSON helpers in Util, and defines the err, msg and isSuccessful
 * envelope that every response extends. Subclasses report failed responses through
 * processResponse.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.Util;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.model.IServerManager;
import com.talnebex.manmamanam.content.model.dao.ServerDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.RemoteServerManager;

import java.util.Map;

public abstract class RemoteBaseDaoImpl implements ServerDao
{
    RemoteServerManager serverManager;

    @Override
    public void setServerManager(IServerManager serverManager)
    {
        // The cast throws ClassCastException if any other IServerManager implementation is passed.
        this.serverManager = (RemoteServerManager) serverManager;
    }
    protected void processResponse(SimpleResponse response)
    {
        // Only a non-null response with isSuccessful false is reported; a null response or a
        // success notifies nothing.
        if (response != null && !response.isSuccessful)
        {
            // Observers of errorResponseReceived receive the server's err code and msg as the two
            // arguments.
            CallbackCenter.getInstance().notifyObservers(CallbackCenter.errorResponseReceived, response.err, response.msg);
        }
    }

    public static Map<String, Object> deserializeJsonMap(String serializedData)
    {
        return Util.deserializeJsonMap(serializedData);
    }

    public <T> T deserializeJson(String serializedData, Class<T> clazz)
    {
        return Util.deserializeJson(serializedData, clazz);
    }

    //Response
    public static abstract class Response
    {
        public int err;
        public String msg;
    }

    public static class SimpleResponse extends Response
    {
        public boolean isSuccessful;
    }
}
