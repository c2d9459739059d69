package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import kotlin.reflect.KMutableProperty1

/**
 * Delegation via `by` takes name, getter and setter from canBeEmpty, so reads and writes go
 * straight to that property.
 */
internal object CanBeEmptyProperty: KMutableProperty1<CustomFieldDefaults<*>, Boolean> by CustomFieldDefaults<*>::canBeEmpty
