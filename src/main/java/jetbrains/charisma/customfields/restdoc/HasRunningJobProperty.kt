/*
 * Exposes read-only access to the hasRunningJob flag of a ProjectCustomField, with no setter.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField

internal object HasRunningJobProperty {
        fun get(receiver: ProjectCustomField): Boolean {
            return receiver.hasRunningJob
        }
}
