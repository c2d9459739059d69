/*
 * Reads and writes the project reference of a ProjectCustomField by delegating to its project
 * property.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Project

internal object ProjectProperty {
        /**
         * May return null when no project is set.
         */
        fun get(receiver: ProjectCustomField): Project? {
            return receiver.project
        }

        /**
         * Accepts only a non-null Project.
         */
        fun set(receiver: ProjectCustomField, value: Project) {
            receiver.project = value
        }
}
