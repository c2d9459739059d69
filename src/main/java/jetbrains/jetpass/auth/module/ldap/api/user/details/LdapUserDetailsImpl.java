/*
 * Carries the details of one LDAP user on top of the base user-details type. It stores the
 * identity strings, a Jabber contact, group names, emails, raw attributes and a status, all
 * through plain accessors. Equality and hashing combine the base class's result with only the six
 * scalar fields, leaving the three collections out.
 */
package jetbrains.jetpass.auth.module.ldap.api.user.details;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import jetbrains.jetpass.api.authority.profile.JabberContact;
import jetbrains.jetpass.auth.module.ldap.rest.client.api.LdapUserDetails;
import jetbrains.jetpass.pojo.api.authority.BaseUserDetailsImpl;

import org.jetbrains.annotations.Nullable;

/**
 * LDAP user details
 */
public class LdapUserDetailsImpl extends BaseUserDetailsImpl implements LdapUserDetails {

  private String userid;
  private String fullName;
  private String changePasswordUrl;
  private String vcsName;
  private JabberContact jabber;
  /**
   * Both lists are kept by reference: a setter stores the caller's list itself, so later changes
   * made through either holder show in both.
   */
  private List<String> ldapGroupNames;
  private List<String> ldapEmails;
  /**
   * The raw attribute map maps one string to one string per key. Like the lists, it is held by
   * reference and takes no part in equals or hashCode.
   */
  private Map<String, String> rawAttributes;
  private String userStatus;

  public String getUserid() {
    return userid;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

  public String getFullName() {
    return fullName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public String getChangePasswordUrl() {
    return changePasswordUrl;
  }

  public void setChangePasswordUrl(String changePasswordUrl) {
    this.changePasswordUrl = changePasswordUrl;
  }

  public String getVCSName() {
    return vcsName;
  }

  public void setVCSName(String vcsName) {
    this.vcsName = vcsName;
  }

  public JabberContact getJabber() {
    return jabber;
  }

  public void setJabber(JabberContact jabber) {
    this.jabber = jabber;
  }

  @Override
  public List<String> getLdapGroupNames() {
    return ldapGroupNames;
  }

  public void setLdapGroupNames(List<String> ldapGroupNames) {
    this.ldapGroupNames = ldapGroupNames;
  }

  public String getUserStatus() {
    return userStatus;
  }

  public void setUserStatus(String userStatus) {
    this.userStatus = userStatus;
  }

  public Map<String, String> getRawAttributes() {
    return rawAttributes;
  }

  public void setRawAttributes(Map<String, String> rawAttributes) {
    this.rawAttributes = rawAttributes;
  }

  /**
   * This getter may return null, so callers must check before iterating, for example when a user
   * has no email attribute at all.
   */
  @Nullable
  public List<String> getLdapEmails() {
    return ldapEmails;
  }

  public void setLdapEmails(@Nullable List<String> ldapEmails) {
    this.ldapEmails = ldapEmails;
  }

  /**
   * The check goes reference identity first, then type, then base-class equality, then the six
   * scalar fields. Users that differ only in groups, emails or raw attributes compare equal. The
   * instanceof test also lets subclass instances match.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof LdapUserDetailsImpl)) return false;
    if (!super.equals(o)) return false;
    LdapUserDetailsImpl that = (LdapUserDetailsImpl) o;
    return Objects.equals(userid, that.userid) &&
        Objects.equals(fullName, that.fullName) &&
        Objects.equals(changePasswordUrl, that.changePasswordUrl) &&
        Objects.equals(vcsName, that.vcsName) &&
        Objects.equals(jabber, that.jabber) &&
        Objects.equals(userStatus, that.userStatus);
  }

  /**
   * The same field set as equals, plus the base class's hash, goes into Objects.hash, which
   * tolerates null fields. This keeps equal instances' hashes equal, so any change to one method
   * must be mirrored in the other.
   */
  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), userid, fullName, changePasswordUrl, vcsName, jabber, userStatus);
  }
}
