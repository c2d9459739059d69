package jetbrains.jetpass.api.authority.profile

/**
 * A user's Jabber address.
 */
interface JabberContact
