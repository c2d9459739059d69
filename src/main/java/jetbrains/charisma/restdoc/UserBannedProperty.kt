/*
 * Holds an unbound Kotlin property reference to User's banned flag.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

internal val UserBannedProperty = User::banned
