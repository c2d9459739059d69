/*
 * Holds an unbound Kotlin property reference to User's savedQueries value.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistence.user.User

internal val UserSavedQueriesProperty = User::savedQueries
