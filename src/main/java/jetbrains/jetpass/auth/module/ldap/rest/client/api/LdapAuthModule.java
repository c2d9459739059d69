package jetbrains.jetpass.auth.module.ldap.rest.client.api;

/**
 * An authentication module that checks passwords with an LDAP server.
 */
public interface LdapAuthModule {
}
