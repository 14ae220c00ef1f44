/*
 * Holds one HTTP answer as its status code, body and a header map; bindHeaders fills the map from
 * a connection's header fields, and getHeaderField looks values up regardless of case.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An HTTP answer: status, body text and headers.
 */
public class HttpResponse
{
    public String body;
    public int responseCode;
    /**
     * Keys are stored lowercased, which is what makes lookups case-insensitive.
     */
    private final Map<String, String> headers = new HashMap<>();

    /**
     * Keeps the last value of each header, keyed case-insensitively.
     */
    public void bindHeaders(Map<String, List<String>> headerFields)
    {
        if (headerFields == null)
            return;
        for (Map.Entry<String, List<String>> entry : headerFields.entrySet())
        {
            // Entries with a null key, such as the status line in HttpURLConnection's map, and
            // empty value lists are skipped. For a repeated header only the last value survives,
            // e.g. of two Set-Cookie values the second is kept.
            if (entry.getKey() != null && entry.getValue() != null && !entry.getValue().isEmpty())
                headers.put(entry.getKey().toLowerCase(), entry.getValue().get(entry.getValue().size() - 1));
        }
    }

    public String getHeaderField(String name)
    {
        // The asked name is lowercased to match the stored keys, so "Content-Type" finds
        // "content-type".
        return headers.get(name.toLowerCase());
    }

    @Override
    public String toString()
    {
        return "HttpResponse{" + responseCode + ", " + body + '}';
    }
}
