/*
 * Tests RequestContext: the token comes from the registry's AuthToken and the account id from the
 * principal, and each setter may be called only once, a second call throwing
 * IllegalStateException.
 */
package com.fenvetra.edge.services.common.rest.auth;

import static org.junit.Assert.*;

import com.fenvetra.datapipeline.auth.token.AuthToken;

import org.junit.Test;

public class RequestContextTest {

  @Test
  public void givesTokenAndAccountId() {
    RequestContext context = new RequestContext();
    context.setPrincipal(new RequestPrincipal(7L, "user"));
    context.setAuthTokenRegistry(() -> new AuthToken("abc"));
    assertEquals("abc", context.getToken());
    assertEquals(Long.valueOf(7), context.getCurrentAccountId());
  }

  @Test
  public void setsEachValueOnceAndMayGiveNoToken() {
    RequestContext context = new RequestContext();
    // Before any registry is set, asking for the token gives null rather than throwing.
    assertNull(context.getToken());
    context.setPrincipal(new RequestPrincipal(7L, "user"));
    context.setAuthTokenRegistry(() -> null);
    assertNull(context.getToken());
    assertThrows(IllegalStateException.class, () -> context.setPrincipal(new RequestPrincipal(8L, "other")));
    assertThrows(IllegalStateException.class, () -> context.setAuthTokenRegistry(() -> null));
  }
}
