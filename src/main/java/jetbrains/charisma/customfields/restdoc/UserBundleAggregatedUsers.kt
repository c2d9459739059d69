/*
 * Holds a callable reference to aggregatedUsers of UserBundle for reuse elsewhere.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle

val UserBundleAggregatedUsers = UserBundle::aggregatedUsers
