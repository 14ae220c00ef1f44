/*
 * Handles phone login and code verification over HTTP. When the app backend's first login answer
 * succeeds with AuthMethod 2, login runs three more requests through DigitsQueryBuilder (app
 * token, guest token, auth) and attaches their results to the returned DigitsLoginResponse. verify
 * reads those attached results, so it needs the object that login returned. From them it gets an
 * OAuth token pair through either an account request or a login request, turns the pair into echo
 * headers, and sends them with the backend verification query. setServerManager must run first,
 * because it creates the builder that both paths use.
 */
package com.talnebex.manmamanam.content.model.server.cloud.http.daoimpl;

import com.talnebex.manmamanam.content.common.ServerMetaData;
import com.talnebex.manmamanam.content.common.entity.DigitsLoginResponse;
import com.talnebex.manmamanam.content.common.entity.LoginResponse;
import com.talnebex.manmamanam.content.model.IServerManager;
import com.talnebex.manmamanam.content.model.UserConfig;
import com.talnebex.manmamanam.content.model.dao.LoginDao;
import com.talnebex.manmamanam.content.model.server.cloud.http.DigitsQueryBuilder;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpRequest;
import com.talnebex.manmamanam.content.model.server.cloud.http.HttpResponse;

import java.util.Locale;
import java.util.Map;

public class RemoteLoginDaoImpl extends RemoteBaseDaoImpl implements LoginDao {
    public static final String CLIENT_IDENTIFIER = "digits_sdk";
    public static final String THIRD_PARTY_CONFIRMATION_CODE = "third_party_confirmation_code";
    /**
     * Built in setServerManager from the same server manager, and null until then, so the
     * AuthMethod-2 paths of login and verify rely on that call having run.
     */
    DigitsQueryBuilder digitsQueryBuilder;

    @Override
    public void setServerManager(IServerManager serverManager) {
        // The base class is given the manager before the builder is created, so both share one
        // server manager.
        super.setServerManager(serverManager);
        digitsQueryBuilder = new DigitsQueryBuilder(serverManager);
    }

    @Override
    public LoginResponse login(String phonePrefix, String phoneNumber, String supportedHandlers, String verificationType, String lang) {
        // The first request always goes to the app's own backend, whatever the AuthMethod turns
        // out to be.
        HttpRequest query = serverManager.getQueryBuilder().loginQuery(phonePrefix, phoneNumber, verificationType, supportedHandlers);
        // Each request in this class except the metadata query sets both timeouts to 60 * 1000
        // before it is sent.
        query.connectionTimeout = 60 * 1000;
        query.readTimeout = 60 * 1000;
        String response = (serverManager.getResponse(query)).body;
        DigitsLoginResponse loginResponse = deserializeJson(response, DigitsLoginResponse.class);

        // A null parse, an unsuccessful answer, or any AuthMethod other than 2 returns this first
        // response as it is, with no further requests and no step results attached.
        if (loginResponse == null || !loginResponse.isSuccessful || loginResponse.AuthMethod != 2)
            return loginResponse;

        // The consumer key and secret from AuthSettings go into static UserConfig fields, so they
        // are shared across the process and replaced by each login that reaches this point.
        UserConfig.TWITTER_KEY = loginResponse.AuthSettings.consumerKey;
        UserConfig.TWITTER_SECRET = loginResponse.AuthSettings.consumerSecret;

        // Second step: its access_token is reused by the guest-token, auth, registration and later
        // verify requests.
        query = digitsQueryBuilder.getAppAuthToken();
        query.connectionTimeout = 60 * 1000;
        query.readTimeout = 60 * 1000;
        response = (serverManager.getResponse(query)).body;
        DigitsLoginResponse.DigitsFirstResponse digitsFirstResponse = deserializeJson(response, DigitsLoginResponse.DigitsFirstResponse.class);

        // If any of the three follow-up steps fails to parse, login returns null rather than the
        // partial loginResponse, so the caller cannot tell which step failed.
        if (digitsFirstResponse == null)
            return null;

        // Third step: the guest token is requested with the access token from the previous step.
        query = digitsQueryBuilder.getGuestToken(digitsFirstResponse.access_token);
        query.connectionTimeout = 60 * 1000;
        query.readTimeout = 60 * 1000;
        response = (serverManager.getResponse(query)).body;
        DigitsLoginResponse.DigitsSecondResponse digitsSecondResponse = deserializeJson(response, DigitsLoginResponse.DigitsSecondResponse.class);

        if (digitsSecondResponse == null)
            return null;

        // Fourth step: both tokens are combined with the formatted phone number, the verification
        // type and the caller's lang.
        query = digitsQueryBuilder.auth(digitsFirstResponse.access_token, digitsSecondResponse.guest_token, getPhoneNumber(phonePrefix, phoneNumber), verificationType, lang);
        query.connectionTimeout = 60 * 1000;
        query.readTimeout = 60 * 1000;
        response = (serverManager.getResponse(query)).body;
        DigitsLoginResponse.DigitsThirdResponse digitsThirdResponse = deserializeJson(response, DigitsLoginResponse.DigitsThirdResponse.class);

        if (digitsThirdResponse == null)
            return null;

        // User does not exist
        if (digitsThirdResponse.errors != null && digitsThirdResponse.errors.length > 0 && digitsThirdResponse.errors[0].code == 32) {
            // The registration request uses the device's default locale language, not the lang
            // argument. It also sends the confirmation-code constant, CLIENT_IDENTIFIER and the
            // verification_type from the first response, and its outcome does not change what
            // login returns.
            String localeLang = Locale.getDefault().getLanguage();
            query = digitsQueryBuilder.register(digitsSecondResponse.guest_token, digitsFirstResponse.access_token, getPhoneNumber(phonePrefix, phoneNumber), THIRD_PARTY_CONFIRMATION_CODE, true, localeLang, CLIENT_IDENTIFIER, loginResponse.verification_type);
            query.connectionTimeout = 60 * 1000;
            query.readTimeout = 60 * 1000;
            String body = (serverManager.getResponse(query)).body;
        }

        ((DigitsLoginResponse) loginResponse).appAuthTokenResponse = digitsFirstResponse;
        ((DigitsLoginResponse) loginResponse).guestTokenResponse = digitsSecondResponse;
        ((DigitsLoginResponse) loginResponse).authResponse = digitsThirdResponse;

        // The returned object carries the app-token, guest-token and auth results, which verify
        // reads back in both of its branches.
        return loginResponse;
    }

    @Override
    public LoginResponse resend(String phonePrefix, String phoneNumber, String supportedHandlers, String verificationType, String lang) {
        // resend repeats the whole login sequence, including the static key update and, for error
        // code 32, the registration request.
        return login(phonePrefix, phoneNumber, supportedHandlers, verificationType, lang);
    }

    private String getPhoneNumber(String phonePrefix, String phoneNumber) {
        // %2B is the URL-encoded plus sign; for example, prefix "1" and number "5550100" give
        // "%2B15550100".
        return "%2B" + phonePrefix + phoneNumber;
    }

    @Override
    public LoginResponse verify(LoginResponse loginResponse, String phonePrefix, String phoneNumber, String verificationCode, byte[] cmc, String tokenId, String version) {

        // Stays null for any AuthMethod other than 2, in which case the verification query is sent
        // without auth headers.
        String authHeaders = null;
        // Used as the failure message when the AuthMethod-2 path ends without tokens; it stays
        // empty unless the account request returned parsed errors.
        String errorMessages = "";
        if (loginResponse.AuthMethod == 2) {
            // Both start null and are set only on the success paths below; the check after the
            // branches needs both of them.
            String oauthAccessToken, oauthSecret = oauthAccessToken = null;

            // The cast assumes the object came from login's AuthMethod-2 path, which is the only
            // place its three step fields are filled.
            DigitsLoginResponse digitsLoginResponse = (DigitsLoginResponse) loginResponse;
            HttpRequest query;
            String response;

            // User does not exist
            if (digitsLoginResponse.authResponse.errors != null && digitsLoginResponse.authResponse.errors.length > 0 && digitsLoginResponse.authResponse.errors[0].code == 32) {
                // This is the error-code-32 case found by login: an account request sends the
                // guest token, the app token, the phone number and the entered code.
                query = digitsQueryBuilder.account(digitsLoginResponse.guestTokenResponse.guest_token, digitsLoginResponse.appAuthTokenResponse.access_token, getPhoneNumber(phonePrefix, phoneNumber), verificationCode);
                query.connectionTimeout = 60 * 1000;
                query.readTimeout = 60 * 1000;
                HttpResponse httpResponse = (serverManager.getResponse(query));
                response = httpResponse.body;
                // The body is parsed before the status is checked, so error details are available
                // when the status is not 200.
                DigitsLoginResponse.DigitsRegisterResponse digitsRegisterResponse = deserializeJson(response, DigitsLoginResponse.DigitsRegisterResponse.class);

                // On status 200 the tokens come from response headers, not from the body.
                if (httpResponse.responseCode == 200) {
                    oauthAccessToken = httpResponse.getHeaderField("X-Twitter-New-Account-Oauth-Access-Token");
                    oauthSecret = httpResponse.getHeaderField("X-Twitter-New-Account-Oauth-Secret");
                }
                else if (digitsRegisterResponse != null && digitsRegisterResponse.errors != null && digitsRegisterResponse.errors.length > 0) {
                    // Error code 236 is replaced by a fixed localized message; any other code uses
                    // the server's own message for the first error.
                    if (digitsRegisterResponse.errors[0].code == 236) {
                        errorMessages = "یکبار گذرواژه وارد شده اشتباه است.";
                    } else {
                        errorMessages = digitsRegisterResponse.errors[0].message;
                    }
                }
            }
            // User exists
            else {
                // For an existing user, the login request uses the request id and user id that the
                // auth step returned, together with the entered code.
                query = digitsQueryBuilder.login(digitsLoginResponse.appAuthTokenResponse.access_token, digitsLoginResponse.guestTokenResponse.guest_token, digitsLoginResponse.authResponse.login_verification_request_id, digitsLoginResponse.authResponse.login_verification_user_id, verificationCode);
                query.connectionTimeout = 60 * 1000;
                query.readTimeout = 60 * 1000;
                response = (serverManager.getResponse(query)).body;
                DigitsLoginResponse.DigitsFourthResponse digitsFourthResponse = deserializeJson(response, DigitsLoginResponse.DigitsFourthResponse.class);

                // A parse failure here returns null from verify, while the other failures below
                // return the caller's object marked unsuccessful.
                if (digitsFourthResponse == null)
                    return null;

                oauthAccessToken = digitsFourthResponse.oauth_token;
                oauthSecret = digitsFourthResponse.oauth_token_secret;
            }

            // Both values are needed; if either is missing, authHeaders stays null and the
            // short-circuit below is taken.
            if (oauthAccessToken != null && oauthSecret != null) {
                Map<String, String> oauthHeaders = digitsQueryBuilder.getOAuthEchoHeadersForVerifyCredentials(oauthAccessToken, oauthSecret);
                // The header map is serialized to one JSON string so it can be passed to
                // verificationQuery as a single argument.
                authHeaders = digitsQueryBuilder.serializeToJson(oauthHeaders);
            }
        }

        if (loginResponse.AuthMethod == 2 && authHeaders == null) {
            // The caller's loginResponse is mutated and returned, and the backend verification
            // request is not sent.
            loginResponse.setMessage(errorMessages);
            loginResponse.isSuccessful = false;
            return loginResponse;
        }

        // For every AuthMethod the final check goes to the app backend, and the result is a
        // freshly parsed LoginResponse, not the object that was passed in.
        HttpRequest query = serverManager.getQueryBuilder().verificationQuery(phonePrefix, phoneNumber, verificationCode, cmc, tokenId, version, authHeaders);
        query.connectionTimeout = 60 * 1000;
        query.readTimeout = 60 * 1000;
        String response = (serverManager.getResponse(query)).body;
        LoginResponse tempLoginResponse = deserializeJson(response, LoginResponse.class);

        return tempLoginResponse;
    }

    @Override
    public ServerMetaData getServerMetaData() {
        // No timeouts are set here, so this request uses whatever defaults HttpRequest carries.
        HttpRequest query = serverManager.getQueryBuilder().serverMetaDataQuery();
        String response = (serverManager.getResponse(query)).body;
        return deserializeJson(response, ServerMetaData.class);
    }

}
