package com.valnezo.store.data.entity;

/**
 * The store API's access token and its lifetime in seconds, as /token gives them.
 */
public class AccessToken {
    public final String token;
    public final long expiresIn;

    public AccessToken(String token, long expiresIn) {
        this.token = token;
        this.expiresIn = expiresIn;
    }
}
