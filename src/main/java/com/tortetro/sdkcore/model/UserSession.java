package com.tortetro.sdkcore.model;

/**
 * The Game user Session data model, holds the token, and user name
 */
public final class UserSession {
    /** pass port username */
    private String username;

    /** pass port token */
    private String token;

    /**
     * @return the passport token
     */
    private String getToken() {
        // Every accessor here is private, so code outside this class can neither set nor read
        // username or token.
        return token;
    }

    /**
     * @return the passport username
     */
    private String getUsername() {
        return username;
    }

    /**
     * @param a_Username the passport username to set
     */
    private void setUsername(String a_Username) {
        this.username = a_Username;
    }

    /**
     * @param a_Token the passport token to set
     */
    private void setToken(String a_Token) {
        this.token = a_Token;
    }

}
