package jetbrains.jetpass.auth.module.ldap.rest.client.api;

import java.util.List;

/**
 * What an LDAP server tells about a user.
 */
public interface LdapUserDetails {
  List<String> getLdapGroupNames();
}
