/*
 * Holds one outgoing HTTP request: target address, method, timeouts, a list of header pairs, and a
 * list of form parameters that build() joins into a body string. The static from() factory is the
 * usual way in. It splits a URL at its first '?', parses the parameter part into pairs, adds
 * default headers and timeouts, and calls build(). Callers who add parameters later must call
 * build() again, because getRequestParameters() returns the cached string, not the live list.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http;

import com.talnebex.manmamanam.content.common.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is going to be used in both getting and posting requests.
 */
public class HttpRequest
{
    /**
     * Default User-Agent used by from(String); it is a mutable static that from() reads at call
     * time, so a change only affects requests created afterwards.
     */
    public static String USER_AGENT="DootakAndroid/UNKNOWN";

    public String address;
    /**
     * Full URL passed to from(), query included; the manager's sendGet uses this rather than
     * address, so failover address rewriting never reaches GET requests.
     */
    public String rawUrl;
    public String requestMethod="POST";
    public int connectionTimeout;
    public int readTimeout;

    private List<Pair<String,String>> requestProperties=new ArrayList<>();
    private List<Pair<String,String>> requestParameters=new ArrayList<>();
    private String requestParametersString;

    /**
     * Sets the value on every pair whose key equals field, or appends one pair when none matches;
     * the key comparison is case-sensitive, so "content-type" does not replace "Content-Type".
     */
    public void addRequestProperty(String field,String newValue)
    {
        boolean contains=false;
        for (Pair<String,String> pair : requestProperties)
        {
            if (pair.getKey().equals(field))
            {
                contains=true;
                pair.setValue(newValue);
            }
        }
        if (!contains)
            requestProperties.add(Pair.of(field,newValue));
    }

    /**
     * Appends without checking for duplicates, so a key added twice appears twice in the built
     * string; it has no effect on getRequestParameters() until build() runs.
     */
    public void addRequestParameters(String field,String value)
    {
        requestParameters.add(Pair.of(field,value));
    }

    public List<Pair<String,String>> getRequestProperties()
    {
        return requestProperties;
    }

    public String getRequestParameters()
    {
        return requestParametersString;
    }

    /**
     * Joins pairs in insertion order as key=value separated by '&', with no URL encoding; pairs
     * (a,1),(b,2) give "a=1&b=2", and an empty list gives "" rather than null.
     */
    public void build()
    {
        requestParametersString="";
        int size=requestParameters.size();
        for (int i=0;i<size;i++)
        {
            Pair<String, String> fields = requestParameters.get(i);
            if (i>0)
                requestParametersString+="&";
            requestParametersString+=fields.getKey()+"="+fields.getValue();
        }
    }


    public static HttpRequest from(String query)
    {
        return from(query,USER_AGENT,null);
    }

    public static HttpRequest from(String query,String userAgent,String authorization)
    {
        HttpRequest request=new HttpRequest();
        request.rawUrl=query;
        request.requestMethod="POST";
        request.requestProperties.add(Pair.of("User-Agent",userAgent));
        if (authorization!=null)
            request.requestProperties.add(Pair.of("Authorization",authorization));
        request.requestProperties.add(Pair.of("Content-Type","application/x-www-form-urlencoded;charset=UTF-8"));
        request.requestProperties.add(Pair.of("Accept-Encoding","gzip"));
        request.requestProperties.add(Pair.of("Connection", "Keep-Alive"));

        // Only the first '?' splits: "h/x?a=1" gives address "h/x" and parameters "a=1", while
        // "h/x?" gives address "h/x" and no parameters.
        int startParametersIndex=query.indexOf('?');
        String address;
        String urlParameters;
        if (startParametersIndex==-1)
        {
            address=query;
            urlParameters=null;
        }
        else if (startParametersIndex==query.length()-1)
        {
            address=query.substring(0,startParametersIndex);
            urlParameters=null;
        }
        else
        {
            address=query.substring(0,startParametersIndex);
            urlParameters=query.substring(startParametersIndex+1);
        }
        request.address=address;

        if (urlParameters!=null)
        {
            String[] parameters = urlParameters.split("&");
            for (String parameter : parameters)
            {
                // Empty segments, as from "a=1&&b=2" or a trailing '&', are skipped rather than
                // rejected.
                if (parameter.isEmpty())
                    continue;
                // String.split drops trailing empty strings, so "a=" yields one part and "a=b=c"
                // yields three; both throw below, as does a bare key "a".
                String[] keyValue = parameter.split("=");
                if (keyValue.length!=2)
                    throw new UnsupportedOperationException("Each url parameters must have a key and a value.");
                request.addRequestParameters(keyValue[0],keyValue[1]);
            }
        }
        request.requestParametersString=urlParameters;
        // Milliseconds, as HttpURLConnection expects: 10 s to connect and 30 s to read.
        request.connectionTimeout=10000;
        request.readTimeout=30000;
        // Rebuilds the string from the parsed pairs, so a URL with a trailing "?" ends with ""
        // rather than the null assigned above.
        request.build();
        return request;
    }


    @Override
    public String toString() {
        return "HttpRequest{" +
                address +
                "?" + requestParametersString +
                '}';
    }
}
