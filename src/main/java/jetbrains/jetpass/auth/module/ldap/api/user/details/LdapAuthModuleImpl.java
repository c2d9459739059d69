/*
 * Holds the settings of an LDAP authentication module as a mutable bean on top of the
 * external-password module base. It covers the search filter, the DN format, the directory
 * attribute names, bind-user credentials, flags and a sync interval. Every member is a plain field
 * with a getter and setter. Nothing is computed, validated or cross-checked here, so values stay
 * exactly as the last setter call left them until some reader fetches them.
 */
package jetbrains.jetpass.auth.module.ldap.api.user.details;

import jetbrains.jetpass.auth.module.api.ExternalPasswordAuthModuleImpl;
import jetbrains.jetpass.auth.module.ldap.rest.client.api.LdapAuthModule;

/**
 * LDAP implementation of AuthModule
 */
public class LdapAuthModuleImpl extends ExternalPasswordAuthModuleImpl implements LdapAuthModule {

  /* LDAP specific */
  private String filter;
  /**
   * Like filter above, formatDN is a bare string. No setter here checks syntax, emptiness or null,
   * so any value given is kept unchanged.
   */
  private String formatDN;
  /**
   * Each *AttributeName field holds only the name of a directory attribute, not its value. A null
   * or empty name set here is stored as is and returned unchanged by its getter.
   */
  private String emailAttributeName;
  private String fullNameAttributeName;
  private String jabberAttributeName;
  private String userIdAttributeName;
  private String vcsNameAttributeName;
  private String groupsAttributeName;
  private String accountExpiresAttributeName;
  private String userAccountControlAttributeName;
  private String lockoutThresholdAttributeName;
  private String lockoutTimeAttributeName;
  private String lockoutDurationAttributeName;
  /**
   * The Boolean wrapper fields start as null until their setters run. Their is-getters then return
   * that null, and a caller that unboxes the result to a primitive boolean gets a
   * NullPointerException.
   */
  private Boolean isUseBindUser;
  private String bindUserLogin;
  /**
   * The bind password is stored and returned as the very string that was set. This class applies
   * no encoding, hashing or clearing to it.
   */
  private String bindUserPassword;
  private Boolean referralIgnored;
  private Boolean userStatusIgnored;
  /**
   * The sync interval is kept as text with no parsing or range check. A value such as "abc" is
   * accepted here, and any conversion to a number or duration is up to whoever reads
   * getSyncInterval.
   */
  private String mySyncInterval;

  public String getFilter() {
    return filter;
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }

  public String getFormatDN() {
    return formatDN;
  }

  public void setFormatDN(String formatDN) {
    this.formatDN = formatDN;
  }

  public String getEmailAttributeName() {
    return emailAttributeName;
  }

  public void setEmailAttributeName(String emailAttributeName) {
    this.emailAttributeName = emailAttributeName;
  }

  public String getFullNameAttributeName() {
    return fullNameAttributeName;
  }

  public void setFullNameAttributeName(String fullNameAttributeName) {
    this.fullNameAttributeName = fullNameAttributeName;
  }

  public String getJabberAttributeName() {
    return jabberAttributeName;
  }

  public void setJabberAttributeName(String jabberAttributeName) {
    this.jabberAttributeName = jabberAttributeName;
  }

  public String getUserIdAttributeName() {
    return userIdAttributeName;
  }

  public void setUserIdAttributeName(String userIdAttributeName) {
    this.userIdAttributeName = userIdAttributeName;
  }

  /**
   * The accessors spell the property VCSName in capitals while the field is vcsNameAttributeName.
   * Bean introspection keeps a name whose first two letters are uppercase as is, so tools see the
   * property VCSNameAttributeName.
   */
  public String getVCSNameAttributeName() {
    return vcsNameAttributeName;
  }

  public void setVCSNameAttributeName(String vcsNameAttributeName) {
    this.vcsNameAttributeName = vcsNameAttributeName;
  }

  public String getGroupsAttributeName() {
    return groupsAttributeName;
  }

  public void setGroupsAttributeName(String groupsAttributeName) {
    this.groupsAttributeName = groupsAttributeName;
  }

  public String getAccountExpiresAttributeName() {
    return accountExpiresAttributeName;
  }

  public void setAccountExpiresAttributeName(String accountExpiresAttributeName) {
    this.accountExpiresAttributeName = accountExpiresAttributeName;
  }

  public String getUserAccountControlAttributeName() {
    return userAccountControlAttributeName;
  }

  public void setUserAccountControlAttributeName(String userAccountControlAttributeName) {
    this.userAccountControlAttributeName = userAccountControlAttributeName;
  }

  public String getLockoutThresholdAttributeName() {
    return lockoutThresholdAttributeName;
  }

  public void setLockoutThresholdAttributeName(String lockoutThresholdAttributeName) {
    this.lockoutThresholdAttributeName = lockoutThresholdAttributeName;
  }

  public String getLockoutTimeAttributeName() {
    return lockoutTimeAttributeName;
  }

  public void setLockoutTimeAttributeName(String lockoutTimeAttributeName) {
    this.lockoutTimeAttributeName = lockoutTimeAttributeName;
  }

  public String getLockoutDurationAttributeName() {
    return lockoutDurationAttributeName;
  }

  public void setLockoutDurationAttributeName(String lockoutDurationAttributeName) {
    this.lockoutDurationAttributeName = lockoutDurationAttributeName;
  }

  public Boolean isUseBindUser() {
    return isUseBindUser;
  }

  public void setUseBindUser(Boolean useBindUser) {
    isUseBindUser = useBindUser;
  }

  public String getBindUserLogin() {
    return bindUserLogin;
  }

  public void setBindUserLogin(String bindUserLogin) {
    this.bindUserLogin = bindUserLogin;
  }

  public String getBindUserPassword() {
    return bindUserPassword;
  }

  public void setBindUserPassword(String bindUserPassword) {
    this.bindUserPassword = bindUserPassword;
  }

  public Boolean isReferralIgnored() {
    return referralIgnored;
  }

  public void setReferralIgnored(Boolean referralIgnored) {
    this.referralIgnored = referralIgnored;
  }

  public Boolean isUserStatusIgnored() {
    return userStatusIgnored;
  }

  public void setUserStatusIgnored(Boolean userStatusIgnored) {
    this.userStatusIgnored = userStatusIgnored;
  }

  /**
   * The property is exposed as syncInterval even though the backing field is named mySyncInterval,
   * so bean-based readers see only the accessor name.
   */
  public String getSyncInterval() {
    return this.mySyncInterval;
  }

  public void setSyncInterval(String syncInterval) {
    this.mySyncInterval = syncInterval;
  }

}
