/*
 * Contract for a server backend, generic over its query and result types: it builds queries,
 * returns responses or fire-and-forget commands, resolves URLs per RequestType, and streams,
 * inspects or uploads files.
 */
package com.talnebex.manmamanam.content.model;

import java.io.IOException;
import java.io.InputStream;

public interface IServerManager<Params, Result> {
    ServerType getServerType();
    IServerQueryBuilder getQueryBuilder();
    String getServerURL(RequestType requestType);
    Result getResponse(Params query);
    void sendCommand(Params query);
    void listenForResponds();
    InputStream loadInputStream(String url) throws IOException;
    FileInfo getFileInfo(String url)throws IOException;
    String upload(String url, byte[] postParameters);

}
