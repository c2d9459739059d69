/*
 * Holds an optional old and new bundle element for a replace request, with an empty id hidden from
 * JSON, and access always granted.
 */
package jetbrains.charisma.customfields.complex.common

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity

open class ReplaceTask(open val oldElement: BundleElement? = null,
                       open val newElement: BundleElement? = null) : Entity() {
    @get:JsonIgnore
    override val id: String get() = ""

    override fun canAccess(): Boolean {
        return true
    }
}
