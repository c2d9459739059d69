/*
 * Reads and writes the field reference of a ProjectCustomField by delegating to its field
 * property.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField

internal object FieldProperty {
        /**
         * May return null when the receiver has no field set.
         */
        fun get(receiver: ProjectCustomField): CustomField? {
            return receiver.field
        }

        /**
         * Accepts only a non-null CustomField.
         */
        fun set(receiver: ProjectCustomField, value: CustomField) {
            receiver.field = value
        }
}
