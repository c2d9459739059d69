/*
 * Describes an entity type for the resource metadata layer, taking its id from the REST type id
 * and always allowing access.
 */
package jetbrains.charisma.service

import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.nullableDelegate

open class EntityTypeDescriptor(private val restTypeId: String? = null) : DelegateProvider<EntityTypeDescriptor>() {
    var persistentTypeId: String? by nullableDelegate()

    /**
     * Throws NullPointerException when constructed without restTypeId.
     */
    override val id: String get() = restTypeId!!

    override fun canAccess(): Boolean {
        return true
    }
}
