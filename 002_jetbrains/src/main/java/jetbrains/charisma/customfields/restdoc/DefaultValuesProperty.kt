package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserCustomFieldDefaults
import kotlin.reflect.KMutableProperty1

/**
 * Star-projected elements read only as Any? and cannot be added through this type; collection may
 * be null.
 */
internal object DefaultValuesProperty : KMutableProperty1<UserCustomFieldDefaults, MutableCollection<*>?> by UserCustomFieldDefaults::defaultValues
