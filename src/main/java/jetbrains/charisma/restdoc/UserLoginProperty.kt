/*
 * Holds an unbound Kotlin property reference to User's login value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

internal val UserLoginProperty = User::login
