/*
 * Exposes an organization as a REST database entity backed by XdOrganization. Key, name,
 * description and created are stored through delegates, while ringId, iconUrl and projectsCount
 * are derived and read-only. Read access depends on the entity's READ check for the logged-in
 * user, and updates are always refused. Lookup can also go through the Ring id: customFind calls
 * fromRing, which resolves the id with hubUuidResolver and wraps the result through XodusDatabase.
 */
package jetbrains.charisma.persistent.security

import java.net.URL
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.charisma.ring.ringDataStore
import jetbrains.gap.resource.Secured
import jetbrains.gap.resource.metadata.ReadOnlyCollectionSubResourceFactory
import jetbrains.gap.resource.metadata.long
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.gap.resource.metadata.string_required
import jetbrains.youtrack.config.ringConfig
import jetbrains.youtrack.core.persistent.XdOrganization
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.bidir_many
import jetbrains.youtrack.gaprest.db.util.CustomFindableDatabaseEntity
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException

open class Organization : DatabaseEntity(), Secured, CustomFindableDatabaseEntity<Organization> {
    override val xdEntity: XdOrganization by entityDelegate()
    var key: String by string_required()
    var name: String by string_required()
    var description by string()

    open val ringId by readOnlyDelegate {
        ringDataStore.getOrganizationRingId(xdEntity)
    }
    var created by long()

    val iconUrl by readOnlyDelegate {
        if (ringConfig.hasEmbeddedHub) URL(xdEntity.iconUrl).path else xdEntity.iconUrl
    }

    var projects: Collection<Project> by bidir_many(Project::organization).resource(ReadOnlyCollectionSubResourceFactory())


    @RestInternal
    open val projectsCount get() = projects.size

    override fun canAccess(): Boolean {
        return xdEntity.isAccessible(Operation.READ, xdLoggedInUser)
    }

    override fun canUpdate(): Boolean = false

    override fun customFind(): XdOrganization? = fromRing(this).xdEntity

    /**
     * True only when provides reports ringId but not id, and ringId is non-null.
     */
    open fun providesCustomId() = !provides(Organization::id) && provides(Organization::ringId) && ringId != null

    companion object {

        fun fromRing(that: Organization): Organization {
            // ringId!! throws if ringId is null, and an id the resolver cannot match becomes a bad
            // request that names that id.
            val entity = hubUuidResolver.resolveOrganization(that.ringId!!)
                    ?: throw LocalizedBadRequestException("Principals.no_organization_for_ring_id", that.ringId)

            return XodusDatabase.wrap(Organization::class.java, entity.entity)
        }
    }
}
