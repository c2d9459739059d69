/*
 * Accesses emptyFieldText on defaults through a delegated nullable property reference, and on
 * project fields through plain get and set functions.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import kotlin.reflect.KMutableProperty1
import jetbrains.charisma.customfields.rest.ProjectCustomField

internal object EmptyFieldTextProperty : KMutableProperty1<CustomFieldDefaults, String?> by CustomFieldDefaults::emptyFieldText

internal object EmptyFieldTextProjectProperty {
        fun get(receiver: ProjectCustomField): String? {
            return receiver.emptyFieldText
        }

        /**
         * Accepts only a non-null String, although get on the same field may return null.
         */
        fun set(receiver: ProjectCustomField, value: String) {
            receiver.emptyFieldText = value
        }
}
