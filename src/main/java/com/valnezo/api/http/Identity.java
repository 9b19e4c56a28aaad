package com.valnezo.api.http;

import com.valnezo.sdk.callback.Credential;

/**
 * This abstracts all the authentication information needed to send an API request away.
 */
public interface Identity extends Credential {
}
