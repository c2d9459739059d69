package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField

/**
 * Plain read and write of isPublic on the given field object.
 */
internal object IsPublicProperty {
        fun get(receiver: ProjectCustomField): Boolean {
            return receiver.isPublic
        }

        fun set(receiver: ProjectCustomField, value: Boolean) {
            receiver.isPublic = value
        }
}
