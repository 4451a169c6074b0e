/*
 * Defines the two account permissions, each holding a string name equal to its constant.
 */
package com.fenvetra.edge.services.common.rest.auth;

public enum AccountPermission {

  VIEW ("VIEW"),
  UPDATE ("UPDATE");

  private String name;

  AccountPermission(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }
}
