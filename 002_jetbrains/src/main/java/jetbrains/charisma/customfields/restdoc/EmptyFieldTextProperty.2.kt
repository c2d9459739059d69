package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField

/**
 * The getter may return null, but the setter accepts only a non-null String.
 */
internal object EmptyFieldTextProperty {
        fun get(receiver: ProjectCustomField): String? {
            return receiver.emptyFieldText
        }

        fun set(receiver: ProjectCustomField, value: String) {
            receiver.emptyFieldText = value
        }
}
