package com.fenvetra.edge.services.common.rest.auth;

import com.fenvetra.datapipeline.auth.registry.AuthTokenRegistry;
import com.fenvetra.datapipeline.auth.token.AuthToken;

/**
 * A request context class for storing context information of the request, such as:
 * auth token, account info, etc. Each value can be initialized only once.
 */
public class RequestContext {

  private RequestPrincipal principal;
  private AuthTokenRegistry authTokenRegistry;

  /**
   * A second call throws, but passing null leaves the registry unset, so a later call is still
   * accepted.
   */
  public void setAuthTokenRegistry(AuthTokenRegistry authTokenRegistry) {
    if (this.authTokenRegistry != null) {
      throw new IllegalStateException("AuthTokenRegistry already initialized for context");
    } else {
      this.authTokenRegistry = authTokenRegistry;
    }
  }

  public RequestPrincipal getPrincipal() {
    return this.principal;
  }

  public void setPrincipal(RequestPrincipal principal) {
    if (this.principal != null) {
      throw new IllegalStateException("Principal already initialized for context");
    } else {
      this.principal = principal;
    }
  }

  /**
   * Null if no registry was set or the registry currently holds no token.
   */
  public String getToken() {
    if (authTokenRegistry == null) {
      return null;
    }

    AuthToken authToken = authTokenRegistry.getAuthToken();
    return authToken != null ? authToken.getAccessToken() : null;
  }

  /**
   * Throws NullPointerException if called before a principal is set.
   */
  public Long getCurrentAccountId() {
    return this.principal.getAccountId();
  }
}
