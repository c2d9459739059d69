/*
 * Holds an unbound Kotlin property reference to User's online flag.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

internal val UserOnlineProperty = User::online
