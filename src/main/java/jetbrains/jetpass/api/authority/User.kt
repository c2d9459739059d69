/*
 * A user: an authority holder adding nothing of its own.
 */
package jetbrains.jetpass.api.authority

interface User : AuthorityHolder
