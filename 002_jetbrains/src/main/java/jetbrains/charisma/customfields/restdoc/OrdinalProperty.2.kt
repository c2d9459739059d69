package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField

/**
 * Passes ordinal straight through, so any Int, including a negative one, is stored.
 */
internal object OrdinalProperty {
        fun get(receiver: ProjectCustomField): Int {
            return receiver.ordinal
        }

        fun set(receiver: ProjectCustomField, value: Int) {
            receiver.ordinal = value
        }
}
