package com.fenvetra.datapipeline.auth.registry;

import com.fenvetra.datapipeline.auth.token.AuthToken;

/**
 * Stand-in for the data pipeline's auth token registry; the caller implements it.
 */
public interface AuthTokenRegistry {

  AuthToken getAuthToken();
}
