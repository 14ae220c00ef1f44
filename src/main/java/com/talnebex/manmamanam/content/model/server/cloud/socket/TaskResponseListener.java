/*
 * Callback that turns a varargs list of Params into one Result.
 */
package com.talnebex.manmamanam.content.model.server.cloud.socket;

public interface TaskResponseListener<Result, Params>
{
    Result response(Params... params);
}
