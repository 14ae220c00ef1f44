/*
 * Describes one candidate base server: its address, whether it is reached over HTTPS, and a
 * timeout count and time that RemoteServerManager updates when requests to it time out. equals and
 * hashCode use only the address and the HTTPS flag, so the manager can compare its current server
 * with a matched one while the counters change. The static getConnection opens an
 * HttpURLConnection for any URL and sets up a TLS context first when asked for HTTPS.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

/**
 * This class holds http(s) server information such as url and timeout counts, so that on timeouts
 * we can switch to an alternative server. It also tells which channel (http or https) must be used.
 */
public class HttpServer
{
    private boolean isHttps = false;
    private String address;
    private long lastTimeout = 0;
    private int timeoutCount = 0;

    public HttpServer(String address, boolean isHttps)
    {
        this.address = address;
        this.isHttps = isHttps;
    }

    /**
     * Opens a connection to the bare base address; the flag given to the constructor, not the URL
     * scheme, decides whether the TLS setup runs.
     */
    public HttpURLConnection getConnection() throws IOException, NoSuchAlgorithmException, KeyManagementException {
        URL obj = new URL(address);
        return getConnection(obj, isHttps());
    }

    public static HttpURLConnection getConnection(URL obj, boolean isHttps) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        HttpURLConnection con;
        if (isHttps)
        {
            // Passing null key and trust managers to init selects the platform defaults;
            // setDefaultSSLSocketFactory is JVM-wide, so every HttpsURLConnection created after
            // this call uses this context.
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            // The cast succeeds only for an https URL; an http URL with isHttps true throws
            // ClassCastException.
            con = (HttpsURLConnection) obj.openConnection();
        }
        else
            con = (HttpURLConnection) obj.openConnection();
        return con;
    }

    public long getLastTimeout() {
        return lastTimeout;
    }

    public void setLastTimeout(long lastTimeout) {
        this.lastTimeout = lastTimeout;
    }

    public int getTimeoutCount() {
        return timeoutCount;
    }

    public void setTimeoutCount(int timeoutCount) {
        this.timeoutCount = timeoutCount;
    }

    public boolean isHttps() {
        return isHttps;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HttpServer that = (HttpServer) o;
        return isHttps == that.isHttps &&
                address.equals(that.address);

    }

    @Override
    public int hashCode() {
        int result = address.hashCode();
        result = 31 * result + (isHttps ? 1 : 0);
        return result;
    }

    public static class TrustAllX509TrustManager implements X509TrustManager {
        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        @Override
        public void checkClientTrusted(
                java.security.cert.X509Certificate[] certs, String authType) {
        }

        @Override
        public void checkServerTrusted(
                java.security.cert.X509Certificate[] certs, String authType) {
        }
    }
}
