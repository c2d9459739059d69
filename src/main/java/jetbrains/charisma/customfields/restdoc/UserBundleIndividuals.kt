/*
 * Holds a reference to UserBundle's individuals member rather than naming it by a string.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle

internal val UserBundleIndividuals = UserBundle::individuals
