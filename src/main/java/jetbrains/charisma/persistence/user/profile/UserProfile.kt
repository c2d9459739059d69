/*
 * An empty marker type that bounds which profiles a plugin may return.
 */
package jetbrains.charisma.persistence.user.profile

interface UserProfile
