/*
 * Holds an unbound Kotlin property reference to User's tags value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

internal val UserTagsProperty = User::tags
