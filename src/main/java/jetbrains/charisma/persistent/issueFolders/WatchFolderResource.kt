/*
 * Serves a single issue folder inside a root sequence resource. Update access uses the same check
 * as read access. Sub-paths are resolved through the delegate-based getter.
 */
package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootEntitySequenceResource
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.youtrack.gaprest.db.DatabaseEntity

class WatchFolderResource(
        element: DatabaseEntity,
        parent: RootEntitySequenceResource<DatabaseEntity>
) : RootSequenceElementResource<DatabaseEntity>(element, parent), DelegateBasedSubResourceGetter<DatabaseEntity> {
    override fun assertUpdateAccess() = assertCanAccess()

    /**
     * If the element is not an IssueFolder, this answers NotFound. A folder the caller may fully
     * update takes every field. Otherwise only the limited subset is applied.
     */
    override fun doApply(entity: DatabaseEntity): DatabaseEntity =
            (doGet() as? IssueFolder ?: throw NotFoundException()).let { current ->
                if (current.canUpdate()) {
                    current.updateFrom(entity)
                } else {
                    // A limited update that changes nothing counts as no permission and becomes a
                    // 403.
                    val wasUpdated = current.updateFromLimited(entity)
                    if (!wasUpdated) throw ForbiddenException("You are not allowed to update this entity.")
                }
                // Returns the same folder object after it has been changed in place.
                current as DatabaseEntity
            }

    @Path("{path}")
    override fun getSubResource(@PathParam("path") path: String): Any =
            super<DelegateBasedSubResourceGetter>.getSubResource(path)
}
