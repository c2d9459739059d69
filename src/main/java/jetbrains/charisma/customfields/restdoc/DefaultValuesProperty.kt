/*
 * Re-exposes the defaultValues collection of UserCustomFieldDefaults as an object delegating every
 * member to that mutable property reference.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserCustomFieldDefaults
import jetbrains.charisma.persistence.user.User
import kotlin.reflect.KMutableProperty1

internal object DefaultValuesProperty : KMutableProperty1<UserCustomFieldDefaults, Collection<User>> by UserCustomFieldDefaults::defaultValues
