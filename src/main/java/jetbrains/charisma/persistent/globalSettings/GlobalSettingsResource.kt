/*
 * Serves global settings as a singleton REST root at admin/globalSettings, creating a new
 * GlobalSettings on each get and resolving sub-resources through delegates. A POST action
 * invalidates disk-space data and returns the license view of the application metadata entity.
 */
package jetbrains.charisma.persistent.globalSettings

import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces

import jetbrains.charisma.persistent.diskSpaceManagement
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.SingletonRootEntityResource
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase

import kotlinx.dnq.XdEntity

@RestPublic
@Path("admin/globalSettings")
@Produces("application/json")
class GlobalSettingsResource : SingletonRootEntityResource<GlobalSettings>, DelegateBasedSubResourceGetter<GlobalSettings> {
    override val baseType get() = GlobalSettings::class
    override fun doGet() = GlobalSettings()

    @POST
    @Path("/license/updateDiskSpace")
    @Produces("application/json")
    fun updateDiskSpace(): DatabaseEntity {
        // The access check runs first, so a caller without update rights fails before anything is
        // invalidated.
        doGet().assertUpdateAccess()
        diskSpaceManagement.invalidate()
        return XodusDatabase.wrap(License::class.java, (xdApplicationMetaData as XdEntity).entity)
    }
}
