/*
 * Holds an unbound Kotlin property reference to User's ringId value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

internal val UserRingIdProperty = User::ringId
