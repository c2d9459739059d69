/*
 * Gives access to a field's ordinal in two ways: as a property reference on CustomField, and
 * through an internal object with explicit get and set functions for ProjectCustomField.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField

val OrdinalProperty = CustomField::ordinal

internal object OrdinalProjectProperty {
        fun get(receiver: ProjectCustomField): Int {
            return receiver.ordinal
        }

        fun set(receiver: ProjectCustomField, value: Int) {
            receiver.ordinal = value
        }
}
