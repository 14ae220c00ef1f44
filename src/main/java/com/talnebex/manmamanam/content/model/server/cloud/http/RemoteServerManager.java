/*
 * Sends HttpRequest objects to one of a list of base servers and wraps replies in HttpResponse,
 * failing over when a POST times out, cannot connect or gets a 5xx status. The list comes from a
 * system property or two built-in URLs; serverIndex marks the current one, and both failover and
 * CallbackCenter timeout notifications advance it. On failure sendPost rewrites the request
 * address onto the new current server and calls itself again, a per-thread counter bounding the
 * retries. sendCommand runs getResponse on a shared pool; GET, upload and file helpers have no
 * failover.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http;

import com.talnebex.manmamanam.content.common.Pair;
import com.talnebex.manmamanam.content.common.callback.CallbackCenter;
import com.talnebex.manmamanam.content.common.callback.delegate.CallbackObserver;
import com.talnebex.manmamanam.content.common.logger.Log;
import com.talnebex.manmamanam.content.model.FileInfo;
import com.talnebex.manmamanam.content.model.IServerManager;
import com.talnebex.manmamanam.content.model.RequestType;
import com.talnebex.manmamanam.content.model.ServerType;
import com.talnebex.manmamanam.content.model.UserConfig;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class RemoteServerManager implements IServerManager<HttpRequest, HttpResponse>, CallbackObserver
{
    private static final String TAG = "HTTP_SERVER";
    private static final String[] serverUrls=new String[]{
            "https://api-primary.example/",
            "https://api-backup.example/"
    };

    /**
     * Shared by every instance: at most 10 sendCommand requests run at once, and further ones wait
     * in the pool's queue.
     */
    private static final ExecutorService threadPool = Executors.newFixedThreadPool(10);
    private static final String twoHyphens = "--";
    /**
     * upload() writes this boundary both in the Content-Type header and around the part, so the
     * two must stay identical.
     */
    private static final String boundary =  "*****";
    private static final String crlf = "\r\n";
    private static final String attachmentName = "file";
    private static final String attachmentFileName = "img.jpg";
    private List<HttpServer> servers;
    private RemoteServerQueryBuilder serverQueryBuilder;
    /**
     * Index of the current server; only the no-argument switchToNextServer changes it, and the
     * modulo there keeps it within the list.
     */
    private int serverIndex = 0;
    /**
     * Counts failover attempts across the nested sendPost calls of the request on this thread, so
     * requests running at once keep their own budgets; it is reset after a response body is fully
     * read or when failover gives up.
     */
    private final ThreadLocal<Integer> tryCount = new ThreadLocal<Integer>()
    {
        @Override
        protected Integer initialValue()
        {
            return 0;
        }
    };

    public RemoteServerManager()
    {
        serverQueryBuilder = new RemoteServerQueryBuilder(this);
        servers = new ArrayList<>();
        // The system property manmamanam.server, when set, is the one base URL (ending in "/").
        String serverSetting = System.getProperty("manmamanam.server");
        // A set property yields exactly one server, so failover then retries that same server; the
        // HTTPS flag is taken from the URL's scheme prefix.
        for (String url : serverSetting != null ? new String[]{serverSetting} : serverUrls) {
            servers.add(new HttpServer(url, url.startsWith("https://")));
        }
        CallbackCenter.getInstance().registerObserver(CallbackCenter.httpConnectionTimeout, this);

    }

    @Override
    public void callback(int key, Object... params) {
        if (key == CallbackCenter.httpConnectionTimeout)
        {
            // params[0] must be the request URL as a String; any other type there throws
            // ClassCastException.
            String url = (String) params[0];
            //increase server timeout count and check if there is an alternative server to choose.
            switchToNextServer(url);
        }
    }

    /**
     * Takes the first server whose address prefixes url, records the timeout on it, and advances
     * serverIndex only while that server is still current. If another request already switched
     * away, the index stays, so two failures on one server move on one step, not two. A url
     * matching no server changes nothing.
     */
    private void switchToNextServer(String url) {
        for (HttpServer httpServer : servers) {
            if (url.startsWith(httpServer.getAddress())) {
                httpServer.setLastTimeout(System.currentTimeMillis());
                httpServer.setTimeoutCount(httpServer.getTimeoutCount() + 1);
                //if current server and this's request url are equal, we call switchToNextServer to
                // switch to an alternative server.
                if (getCurrentServer().equals(httpServer)) {
                    switchToNextServer();
                }
                break;
            }
        }
    }

    /**
     * Swaps the known server prefix of request.address for the current server's address: with
     * server A failed and B current, A + "login" becomes B + "login". An address matching no
     * server is left as it is.
     */
    private void updateRequest(HttpRequest request) {
        int size =-1;
        for (HttpServer httpServer : servers) {
            if (request.address.startsWith(httpServer.getAddress())) {
                size = httpServer.getAddress().length();
                break;
            }
        }
        if (size != -1) {
            String action = request.address.substring(size); //action is based on a server url.
            request.address = getCurrentServer().getAddress() + action;
        }
    }

    @Override
    //this method must be called in non-UI thread. Because of networking.
    public HttpResponse getResponse(HttpRequest request) {
        HttpResponse response;
        // Any method other than exactly "POST" is sent as GET.
        if("POST".equals(request.requestMethod))
            response = sendPost(request);
        else
            response = sendGet(request);
        // Removes every U+FEFF byte-order-mark character, wherever it occurs in the body, not just
        // a leading one.
        if (response != null && response.body != null)
            response.body = response.body.replaceAll("\ufeff", "");
        if (UserConfig.DEBUG_MODE)
            Log.i(TAG, "--------------->Server response: " + response);
        else
        {
            // Outside debug mode only whether the body contains the success marker is logged,
            // never the body itself.
            if (response!=null && response.body!=null)
                Log.i(TAG, "Response: Successful="+response.body.contains("\"isSuccessful\":true"));
        }
        return response;
    }

    @Override
    public void listenForResponds() {

    }

    @Override
    public void sendCommand(final HttpRequest request) {
        threadPool.execute(new Runnable()
        {
            @Override
            public void run() {
                // Blocks on the pool thread, so observers are notified from that thread, not the
                // caller's, and receive both the request and its response.
                HttpResponse response = getResponse(request);
                CallbackCenter.getInstance().notifyObservers(CallbackCenter.commandResponseReceived, request, response);
            }
        });
    }

    private HttpResponse sendGet(HttpRequest request)
    {
        if (UserConfig.DEBUG_MODE)
            Log.i(TAG, "--------------->GET request: " + request);
        else
            Log.i(TAG, "GET: " + request.address);
        // Uses rawUrl, so the query stays in the URL and no body is written.
        String url=request.rawUrl ;
        HttpResponse response=new HttpResponse();
        try {
            // setFollowRedirects is static and affects every HttpURLConnection created later in
            // the process, so 3xx replies come back as they are.
            HttpURLConnection.setFollowRedirects(false);
            URL obj = new URL(url);
            HttpURLConnection con = (HttpURLConnection) obj.openConnection();
            con.setConnectTimeout(request.connectionTimeout);
            con.setReadTimeout(request.readTimeout);
            con.setRequestMethod("GET");
            for (Pair<String, String> field : request.getRequestProperties()) {
                con.setRequestProperty(field.getKey(), field.getValue());
            }


            InputStream inputStream;
            // getContentEncoding connects and reads the response headers, so every request
            // property must already be set; gzip is decoded only when the server declares it.
            if ("gzip".equals(con.getContentEncoding())) {
                inputStream = new GZIPInputStream(con.getInputStream());
            } else {
                inputStream = con.getInputStream();
            }
            response.bindHeaders(con.getHeaderFields());
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder responseTmp = new StringBuilder();

            String inputLine;
            while ((inputLine = in.readLine()) != null)
            {
                responseTmp.append(inputLine);
            }

            in.close();

            response.body = responseTmp.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // On failure the body carries the exception message instead of server text, and
            // responseCode is not assigned here.
            response.body = e.getMessage();
        }
        return response;
    }

    private HttpServer getCurrentServer() {
        return servers.get(serverIndex);
    }

    private void switchToNextServer() {
        // With one server the index stays 0, so failover retries the same address.
        serverIndex = (serverIndex + 1) % servers.size();
    }

    private HttpResponse sendPost(HttpRequest request)
    {
        if (UserConfig.DEBUG_MODE)
            Log.i(TAG, "--------------->POST request: " + request);
        else
            Log.i(TAG, "POST: " + request.address);
        HttpResponse httpResponse = new HttpResponse();
        StringBuilder response=new StringBuilder();
        // Progress marker for the IOException log: 1 connection configured, 2 output stream open,
        // 3 body written, 4 reading, 5 at least one line read.
        int state = 0;
        int err=0;

        try {
            String url=request.address;
            String urlParameters=request.getRequestParameters();

            String charset = "UTF-8";
            HttpURLConnection.setFollowRedirects(false);

            URL obj = new URL(url);
            // HTTPS setup is chosen from the URL's own scheme, so a rewritten address to a server
            // with a different scheme still connects correctly.
            HttpURLConnection con = HttpServer.getConnection(obj, obj.getProtocol().equalsIgnoreCase("https"));

            con.setConnectTimeout(request.connectionTimeout);
            con.setReadTimeout(request.readTimeout);

            state = 1;
            con.setRequestMethod("POST");

            for (Pair<String,String> field : request.getRequestProperties())
            {
                con.setRequestProperty(field.getKey(), field.getValue());
            }

            //Send request
            if(urlParameters!=null && !urlParameters.isEmpty()) {
                // The body is written only when parameters exist; otherwise a POST with no body is
                // sent.
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                state = 2;
                // Bytes are UTF-8, matching the charset in the Content-Type header that from()
                // sets.
                wr.write(urlParameters.getBytes(charset));
                state = 3;
                wr.flush();
                wr.close();
            }

            InputStream inputStream;
            try {
                // getInputStream throws for 4xx and 5xx statuses; any status it accepts is
                // recorded as 200.
                inputStream = con.getInputStream();
                httpResponse.responseCode=200;
            }
            catch (IOException e) {
                int responseCode = con.getResponseCode();
                // A 200 status with a failing stream returns the response with no body and no code
                // set, and no failover is tried.
                if (responseCode == 200) {
                    Log.w(TAG, "An error has been occurred while processing the request.");
                    return httpResponse;
                }
                if (responseCode >= 500 && responseCode<600)
                {
                    Log.w(TAG, "Server error: " + responseCode);
                    // A 5xx status triggers failover; if it is exhausted and returns null, this
                    // server's error body is read instead.
                    HttpResponse httpResponse1 = getAlternativeServerResponse(request);
                    if (httpResponse1 != null) {
                        return httpResponse1;
                    }
                    //No alternative server responded, so fall back to this server's error response.
                }
                inputStream = con.getErrorStream();
                httpResponse.responseCode=responseCode;
            }
            // Applies to both the normal and the error stream, since the header describes
            // whichever body was sent.
            if ("gzip".equals(con.getContentEncoding())) {
                inputStream = new GZIPInputStream(inputStream);
            }
            httpResponse.bindHeaders(con.getHeaderFields());
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            String inputLine;
            state = 4;
            while ((inputLine = in.readLine()) != null) {
                state = 5;
                response.append(inputLine);
            }
            // Reset after a complete read, so this request's failover budget restarts once a
            // server answers.
            tryCount.set(0);
            httpResponse.body=response.toString();
            in.close();
        }
        catch (SocketTimeoutException | ConnectException e) {
            //SocketTimeoutException or ConnectException => try to send this request to an alternative server.
            Log.i(TAG, "Connection error.");
            // When failover is exhausted this falls through and returns the empty response; other
            // IOExceptions, such as a failed DNS lookup, are only logged and never fail over.
            HttpResponse httpResponse1 = getAlternativeServerResponse(request);
            if (httpResponse1 != null) {
                return httpResponse1;
            }
        }
        catch (IOException e) {
            if (UserConfig.DEBUG_MODE)
                e.printStackTrace();
            Log.i(TAG, "Get response error: state = " + state + " err = " + err);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return httpResponse;
    }

    private HttpResponse getAlternativeServerResponse(HttpRequest request) {
        // Traced for the two built-in servers: failure 1 sees 0/2, no sleep, count 1, retry;
        // failure 2 sees 1/2, count 2, retry; failure 3 sees 2/2, sleeps 10 s, count 3, retry;
        // failure 4 sleeps again, count 4, and 4 < 4 fails, so the counter resets and null
        // returns. That is four attempts. With one server: failure 1 retries at once, failure 2
        // sleeps, then gives up.
        if ((float) tryCount.get()/ servers.size() >= 1) { //We tried each server one time, now sleep a time then continue.
            try {
                // Sleeps on the calling thread; on a sendCommand call this holds one of the 10
                // pool workers.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        tryCount.set(tryCount.get() + 1);
        // Must run before updateRequest, which reads the newly current server when rewriting the
        // address.
        switchToNextServer(request.address);
        updateRequest(request);
        Log.i(TAG, "Switch to alternative server" + (!UserConfig.DEBUG_MODE ? "." : ": " + getCurrentServer().getAddress()));
        if (tryCount.get() < servers.size() * 2) { //We tried each server two time, still couldn't respond. return null.
            // Recursive: each retry nests another sendPost frame, and the counter bounds the
            // depth.
            return sendPost(request);
        }

        tryCount.set(0);
        return null;
    }

    /**
     * Posts the bytes as one multipart part under a fixed field and file name, with no failover or
     * gzip handling. Response lines are rejoined with "\n", and on IOException whatever was read
     * so far is returned, possibly an empty string.
     */
    @Override
    public String upload(String url, byte[] bytes)
    {
        StringBuilder response = new StringBuilder();
        try {
            URL obj = new URL(url);
            HttpURLConnection httpUrlConnection = (HttpURLConnection) obj.openConnection();
            httpUrlConnection.setUseCaches(false);
            httpUrlConnection.setDoOutput(true);
            httpUrlConnection.setRequestMethod("POST");
            httpUrlConnection.setRequestProperty("Connection", "Keep-Alive");
            httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");
            httpUrlConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
            DataOutputStream request = new DataOutputStream(httpUrlConnection.getOutputStream());
            request.writeBytes(twoHyphens + boundary + crlf);
            request.writeBytes("Content-Disposition: form-data; name=\"" + attachmentName + "\";filename=\"" + attachmentFileName + "\"" + crlf);
            request.writeBytes(crlf);
            request.write(bytes);
            request.writeBytes(crlf);

            request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);

            request.flush();
            request.close();

            // Get response
            InputStream responseStream = new
                    BufferedInputStream(httpUrlConnection.getInputStream());

            BufferedReader responseStreamReader =
                    new BufferedReader(new InputStreamReader(responseStream));

            String line = "";

            while ((line = responseStreamReader.readLine()) != null) {
                response.append(line).append("\n");
            }
            responseStreamReader.close();

            responseStream.close();
            httpUrlConnection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response.toString();
    }

    @Override
    public InputStream loadInputStream(String path) throws  IOException {
        InputStream is;
        URL url = new URL(path);
        is = url.openStream();
        return is;
    }

    @Override
    public FileInfo getFileInfo(String path) throws IOException {
        FileInfo fileInfo = new FileInfo();
        {
            URLConnection urlConnection;
            urlConnection = new URL(path).openConnection();
            // getContentLength gives -1 when the length header is missing or exceeds an int, and
            // that -1 is stored as the size.
            int contentLength = urlConnection.getContentLength();
            fileInfo.setSize(contentLength);
        }
        return fileInfo;

    }

    @Override
    public ServerType getServerType() {
        return ServerType.REMOTE;
    }


    @Override
    public String getServerURL(RequestType action) {
        // Built from the current server, so URLs requested after a failover point at the new
        // server.
        return getCurrentServer().getAddress() + action.value;
    }

    @Override
    public RemoteServerQueryBuilder getQueryBuilder() {
        return serverQueryBuilder;
    }
}
