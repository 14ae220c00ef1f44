/*
 * Extends LoginResponse with the raw replies of a multi-step phone login: an app auth token, a
 * guest token and an auth response. The nested classes mirror each step's payload. Their field
 * names are snake_case, so a default Jackson mapping binds keys spelled the same way. The register
 * and fourth-step types are declared here, but the outer class holds no field of either type.
 */
package com.talnebex.manmamanam.content.common.entity;

import java.io.Serializable;

public class DigitsLoginResponse extends LoginResponse {
    public DigitsFirstResponse appAuthTokenResponse;
    public DigitsSecondResponse guestTokenResponse;
    public DigitsThirdResponse authResponse;


    public static class DigitsFirstResponse implements Serializable {
        public String token_type;
        public String access_token;
    }

    public static class DigitsSecondResponse implements Serializable {
        public String guest_token;
    }

    /**
     * The register step's reply: phone number, state, config, any errors and a numeric device id.
     */
    public static class DigitsRegisterResponse implements Serializable {
        public String phone_number;
        public String state;
        public DigitsConfig config;
        public DigitsError[] errors;
        public long device_id;
    }

    /**
     * Verification details come back as separate type, cause, id, URL and user-id fields,
     * alongside config and errors.
     */
    public static class DigitsThirdResponse implements Serializable {
        public DigitsConfig config;
        public DigitsError[] errors;
        public String phone_number;
        public int login_verification_request_type;
        public String login_verification_request_id;
        public int login_verification_request_cause;
        public String login_verification_request_url;
        public String login_verification_user_id;
    }

    /**
     * An OAuth token and secret, with user id, screen name and an expiry string.
     */
    public static class DigitsFourthResponse implements Serializable {
        public String oauth_token;
        public String oauth_token_secret;
        public long user_id;
        public String screen_name;
        public String x_auth_expires;
    }

    /**
     * Three boolean switches, one each for voice, email and terms-of-service updates.
     */
    public static class DigitsConfig implements Serializable {
        public boolean voice_enabled;
        public boolean email_enabled;
        public boolean tos_update;
    }

    public static class DigitsError {
        public int code;
        public String message;
    }
}
