/*
 * Re-exposes the nullable bundle of UserCustomFieldDefaults as an object delegating every member
 * to that mutable property reference.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle
import jetbrains.charisma.customfields.complex.user.UserCustomFieldDefaults
import kotlin.reflect.KMutableProperty1

internal object UserBundleProperty : KMutableProperty1<UserCustomFieldDefaults, UserBundle?> by UserCustomFieldDefaults::bundle
