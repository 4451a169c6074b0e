/*
 * Holds the account identity of a request as a java.security.Principal. The account id and name
 * are fixed at construction, and account name, tenant name, principal id and permissions are
 * filled in later through setters. Permission checks go through hasPermission, which tests
 * membership in the stored list.
 */
package com.fenvetra.edge.services.common.rest.auth;

import java.security.Principal;
import java.util.List;

/**
 * An implementation of Principal holding the account information.
 */
public class RequestPrincipal implements Principal {

  private Long accountId;
  private String name;
  private String accountName;
  private String tenantName;
  private String principalId;
  private List<AccountPermission> accountPermissions;

  /**
   * Only the account id and name are set here, so the other fields stay null until their setters
   * run.
   */
  public RequestPrincipal(Long accountId, String name) {
    this.accountId = accountId;
    this.name = name;
  }

  @Override
  public String getName() {
    return name;
  }

  public Long getAccountId() {
    return accountId;
  }

  public String getAccountName() {
    return accountName;
  }

  public String getTenantName() {
    return tenantName;
  }

  public String getPrincipalId() {
    return principalId;
  }

  public List<AccountPermission> getAccountPermissions() {
    return accountPermissions;
  }

  public void setAccountName(String accountName) {
    this.accountName = accountName;
  }

  public void setTenantName(String tenantName) {
    this.tenantName = tenantName;
  }

  public void setPrincipalId(String principalId) {
    this.principalId = principalId;
  }

  public void setAccountPermissions(List<AccountPermission> accountPermissions) {
    this.accountPermissions = accountPermissions;
  }

  public boolean hasPermission(AccountPermission accountPermission) {
    // A null list, as before setAccountPermissions is called, gives false instead of throwing. For
    // example, a list holding only VIEW gives false for UPDATE.
    return accountPermissions != null && accountPermissions.contains(accountPermission);
  }
}
