/*
 * Accesses the isPublic flag on defaults through a delegated mutable property reference, and on
 * project fields through explicit get and set functions.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomFieldDefaults
import kotlin.reflect.KMutableProperty1
import jetbrains.charisma.customfields.rest.ProjectCustomField

internal object IsPublicProperty : KMutableProperty1<CustomFieldDefaults, Boolean> by CustomFieldDefaults::isPublic

/**
 * Backed by no property reference, so callers must supply the ProjectCustomField receiver to both
 * get and set.
 */
internal object IsPublicProjectProperty {
        fun get(receiver: ProjectCustomField): Boolean {
            return receiver.isPublic
        }

        fun set(receiver: ProjectCustomField, value: Boolean) {
            receiver.isPublic = value
        }
}
