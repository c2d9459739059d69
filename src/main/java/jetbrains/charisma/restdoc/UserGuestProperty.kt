/*
 * Holds an unbound Kotlin property reference to User's guest flag.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

internal val UserGuestProperty = User::guest
