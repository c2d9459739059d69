/*
 * Serves link prototypes over REST at issueLinkTypes through the generic root entity sequence
 * resource. Entities are mapped to IssueLinkType. The class adds an admin permission check and
 * deletion by entity removal.
 */
package jetbrains.charisma.persistent.link

import javax.ws.rs.ForbiddenException
import javax.ws.rs.Path
import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.defaultSecurityFilter
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.mapping.SimpleTypeMapping
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.persistent.XdIssueLinkPrototype
import kotlinx.dnq.toXd

@Path("issueLinkTypes")
@RestPublic
open class IssueLinkTypeResource :
    XodusRootEntitySequenceResource(gapStoreProvider, SimpleTypeMapping(XdIssueLinkPrototype, IssueLinkType::class.java), defaultSecurityFilter) {

    /**
     * Throws ForbiddenException unless the logged-in user holds ADMIN_UPDATE_APP; it is open, so
     * subclasses can replace the check.
     */
    open fun assertUpdateAccess() {
        if (!xdLoggedInUser.hasPermission(Permission.ADMIN_UPDATE_APP)) {
            throw ForbiddenException()
        }
    }

    /**
     * Wraps the raw database entity as an XdIssueLinkPrototype and removes it.
     */
    override fun doDelete(entity: DatabaseEntity) {
        entity.entity.toXd<XdIssueLinkPrototype>().remove()
    }
}
