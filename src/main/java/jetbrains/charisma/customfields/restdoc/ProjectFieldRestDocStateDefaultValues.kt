/*
 * Holds a mutable property reference to StateProjectCustomField's defaultValues, typed as a
 * nullable collection.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.state.StateProjectCustomField

val ProjectFieldRestDocStateDefaultValues: kotlin.reflect.KMutableProperty1<StateProjectCustomField, out Collection<*>?> =
    StateProjectCustomField::defaultValues
