/*
 * Holds a mutable property reference to BuildProjectCustomField's defaultValues, typed as a
 * nullable collection.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildProjectCustomField

val ProjectFieldRestDocBuildDefaultValues: kotlin.reflect.KMutableProperty1<BuildProjectCustomField, out Collection<*>?> =
    BuildProjectCustomField::defaultValues
