/*
 * Checks that a new RequestPrincipal holds no account permissions and that, after
 * setAccountPermissions, hasPermission is true only for permissions in the given list.
 */
package com.fenvetra.edge.services.common.rest.auth;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class RequestPrincipalTest {

  @Test
  public void hasOnlyThePermissionsItsListHolds() {
    RequestPrincipal principal = new RequestPrincipal(7L, "user");
    assertFalse(principal.hasPermission(AccountPermission.VIEW));
    principal.setAccountPermissions(List.of(AccountPermission.VIEW));
    assertTrue(principal.hasPermission(AccountPermission.VIEW));
    assertFalse(principal.hasPermission(AccountPermission.UPDATE));
  }
}
