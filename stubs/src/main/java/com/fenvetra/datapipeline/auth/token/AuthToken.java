package com.fenvetra.datapipeline.auth.token;

/**
 * Stand-in for the data pipeline's auth token: it holds the access token.
 */
public class AuthToken {

  private final String accessToken;

  public AuthToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getAccessToken() {
    return accessToken;
  }
}
