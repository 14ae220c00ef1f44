/*
 * Builds HttpRequest objects for the phone-auth flow and the OAuth 1.0a echo headers, without
 * sending anything itself. App credentials become a Basic header for the app token. After that,
 * the bearer access token and the guest token go with every SMS sign-in, registration, account and
 * login request through guest. getOAuthEchoHeadersForVerifyCredentials then signs a
 * verify-credentials GET with the user's token and secret.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http;

import android.util.Base64;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnebex.manmamanam.content.model.IServerManager;
import com.talnebex.manmamanam.content.model.UserConfig;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Requests of the outside phone-auth service that the backend names with AuthMethod 2: app token,
 * guest token, sign-in by SMS, registration and login, and the OAuth echo headers that prove the
 * result to the backend. The service's keys come from the backend (UserConfig.TWITTER_KEY and
 * TWITTER_SECRET); its address is a placeholder, as the service is not part of this project.
 */
public class DigitsQueryBuilder
{
    private static final String API = "https://phone-auth.example/";
    /**
     * This URL is both signed into the echo signature and sent as the provider header, so the two
     * must stay the same string.
     */
    private static final String VERIFY_CREDENTIALS = API + "1.1/account/verify_credentials.json";

    /**
     * The service has its own address, so the backend's manager is not needed here.
     */
    public DigitsQueryBuilder(IServerManager serverManager)
    {
    }

    public HttpRequest getAppAuthToken()
    {
        // The key and secret are each percent-encoded, then joined with ':' and base64-encoded
        // without line breaks, forming the credentials of an OAuth2 client-credentials grant.
        String basic = Base64.encodeToString((encode(UserConfig.TWITTER_KEY) + ":" + encode(UserConfig.TWITTER_SECRET)).getBytes(), Base64.NO_WRAP);
        return HttpRequest.from(API + "oauth2/token?grant_type=client_credentials", HttpRequest.USER_AGENT, "Basic " + basic);
    }

    public HttpRequest getGuestToken(String accessToken)
    {
        return HttpRequest.from(API + "1.1/guest/activate.json", HttpRequest.USER_AGENT, "Bearer " + accessToken);
    }

    public HttpRequest auth(String accessToken, String guestToken, String phoneNumber, String verificationType, String lang)
    {
        // Only the phone number is encoded; verificationType and lang are appended as given, so
        // they must already be URL-safe.
        return guest(API + "1.1/sdk/login?x_auth_phone_number=" + encode(phoneNumber) + "&verification_type=" + verificationType + "&lang=" + lang, accessToken, guestToken);
    }

    public HttpRequest register(String guestToken, String accessToken, String phoneNumber, String thirdPartyCode, boolean fsu, String lang, String clientIdentifier, String verificationType)
    {
        // fsu is written as "true" or "false"; thirdPartyCode and verificationType go in
        // unencoded.
        return guest(API + "1/devices/register.json?raw_phone_number=" + encode(phoneNumber) + "&text_key=" + thirdPartyCode + "&send_numeric_pin=" + fsu + "&lang=" + lang + "&client_identifier_string=" + encode(clientIdentifier) + "&verification_type=" + verificationType, accessToken, guestToken);
    }

    public HttpRequest account(String guestToken, String accessToken, String phoneNumber, String code)
    {
        return guest(API + "1.1/sdk/account.json?phone_number=" + encode(phoneNumber) + "&numeric_pin=" + code, accessToken, guestToken);
    }

    public HttpRequest login(String accessToken, String guestToken, String requestId, String userId, String code)
    {
        // requestId, userId and code are inserted as given and must be URL-safe.
        return guest(API + "1.1/sdk/login/challenge.json?login_verification_request_id=" + requestId + "&login_verification_user_id=" + userId + "&login_verification_challenge_response=" + code, accessToken, guestToken);
    }

    private static HttpRequest guest(String query, String accessToken, String guestToken)
    {
        // Every guest call carries both credentials: the bearer access token and the guest token
        // in x-guest-token.
        HttpRequest request = HttpRequest.from(query, HttpRequest.USER_AGENT, "Bearer " + accessToken);
        request.addRequestProperty("x-guest-token", guestToken);
        return request;
    }

    /**
     * OAuth 1.0a echo: the provider to call and the signed authorization for it.
     */
    public Map<String, String> getOAuthEchoHeadersForVerifyCredentials(String token, String tokenSecret)
    {
        // A TreeMap keeps the parameters sorted by name, which the OAuth 1.0a signature base
        // string requires, and the header later lists them in the same order.
        TreeMap<String, String> oauth = new TreeMap<>();
        oauth.put("oauth_consumer_key", UserConfig.TWITTER_KEY);
        // Masking with Long.MAX_VALUE clears the sign bit, so the nonce is always a non-negative
        // decimal.
        oauth.put("oauth_nonce", String.valueOf(new SecureRandom().nextLong() & Long.MAX_VALUE));
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        // OAuth timestamps are whole seconds, so milliseconds are divided by 1000.
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_token", token);
        oauth.put("oauth_version", "1.0");
        StringBuilder parameters = new StringBuilder();
        // Builds the normalized parameter string, encoded key=value pairs joined by '&', from the
        // six parameters alone, since oauth_signature is added only after signing.
        for (Map.Entry<String, String> entry : oauth.entrySet())
            parameters.append(parameters.length() > 0 ? "&" : "").append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        // The base string is the method, the encoded URL and the encoded parameter string, joined
        // by '&'; the parameter string is therefore encoded twice.
        String base = "GET&" + encode(VERIFY_CREDENTIALS) + "&" + encode(parameters.toString());
        // The signing key is the encoded consumer secret and the encoded token secret joined by
        // '&'. Putting the signature into the map makes it appear, in sorted order, in the header
        // below.
        oauth.put("oauth_signature", sign(base, encode(UserConfig.TWITTER_SECRET) + "&" + encode(tokenSecret)));
        StringBuilder authorization = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> entry : oauth.entrySet())
            authorization.append(authorization.length() > 6 ? ", " : "").append(encode(entry.getKey())).append("=\"").append(encode(entry.getValue())).append('"');
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Auth-Service-Provider", VERIFY_CREDENTIALS);
        headers.put("X-Verify-Credentials-Authorization", authorization.toString());
        return headers;
    }

    /**
     * JSON text (the query builder encodes it as a request value); null when it cannot be written.
     */
    public String serializeToJson(Object value)
    {
        try
        {
            // A fresh default ObjectMapper is made on each call, so none of EntityUtils' settings
            // apply here.
            return new ObjectMapper().writeValueAsString(value);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private static String sign(String text, String key)
    {
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            // The MAC is base64-encoded without line breaks so that it fits inside a header value.
            return Base64.encodeToString(mac.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        }
        catch (Exception e)
        {
            // Checked exceptions are wrapped unchecked; HmacSHA1 and UTF-8 are both required on
            // every Java platform.
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value)
    {
        try
        {
            // URLEncoder does form encoding; the replacements turn it into RFC 3986
            // percent-encoding as OAuth needs. E.g. "a b*~" becomes "a+b*%7E" and then
            // "a%20b%2A~". A literal '+' was already %2B, and null becomes the text "null".
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
