package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField

/**
 * Plain read and write of canBeEmpty on the given field object.
 */
internal object CanBeEmptyProperty {
        fun get(receiver: ProjectCustomField): Boolean {
            return receiver.canBeEmpty
        }

        fun set(receiver: ProjectCustomField, value: Boolean) {
            receiver.canBeEmpty = value
        }
}
