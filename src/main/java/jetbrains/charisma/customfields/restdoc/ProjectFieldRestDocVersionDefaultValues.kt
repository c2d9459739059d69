/*
 * Holds a mutable property reference to VersionProjectCustomField's defaultValues, typed as a
 * nullable collection of any element.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionProjectCustomField

val ProjectFieldRestDocVersionDefaultValues: kotlin.reflect.KMutableProperty1<VersionProjectCustomField, out Collection<*>?> =
    VersionProjectCustomField::defaultValues
