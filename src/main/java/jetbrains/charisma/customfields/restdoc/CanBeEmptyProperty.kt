/*
 * Gives access to the canBeEmpty flag: on defaults through a delegated mutable property reference,
 * and on project fields through explicit get and set functions.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import kotlin.reflect.KMutableProperty1
import jetbrains.charisma.customfields.rest.ProjectCustomField

internal object CanBeEmptyProperty: KMutableProperty1<CustomFieldDefaults, Boolean> by CustomFieldDefaults::canBeEmpty

/**
 * Backed by no property reference, so callers pass the ProjectCustomField receiver to get and set
 * themselves.
 */
internal object CanBeEmptyProjectProperty {
        fun get(receiver: ProjectCustomField): Boolean {
            return receiver.canBeEmpty
        }

        fun set(receiver: ProjectCustomField, value: Boolean) {
            receiver.canBeEmpty = value
        }
}
