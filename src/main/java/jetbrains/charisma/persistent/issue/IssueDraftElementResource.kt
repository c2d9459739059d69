/*
 * Serves one element of an entity sequence and answers 412 Precondition Failed when the entity
 * changed after the request's If-Unmodified-Since time. Sub-resource lookups and update-access
 * checks both run the same check. That check compares timestamps truncated to whole seconds.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.ClientErrorException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.core.Response

import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.entity.RootEntitySequenceResource
import jetbrains.gap.resource.components.impl.entity.RootSequenceElementResource
import jetbrains.youtrack.gaprest.db.DatabaseEntity

open class IssueDraftElementResource(element: DatabaseEntity, resource: RootEntitySequenceResource<DatabaseEntity>) :
        RootSequenceElementResource<DatabaseEntity>(element, resource),
        DelegateBasedSubResourceGetter<DatabaseEntity> {

    override fun doGetSubResource(path: String): Any {
        // The check runs only for non-read-only methods that carry the header, so a GET reaches
        // the sub-resource unchecked.
        assertUnmodifiedSince()
        return super<DelegateBasedSubResourceGetter>.doGetSubResource(path)
    }

    override fun assertUpdateAccess() {
        super.assertUpdateAccess()
        assertUnmodifiedSince()
    }

    /**
     * Skips the check when there is no current entity, and fails it when the issue has no updated
     * time. Example: updated 5,999 ms and header 5,000 ms both truncate to 5,000, so the request
     * passes.
     */
    private fun assertUnmodifiedSince() {
        val current = doGet() ?: return
        ifHasUnmodifiedSince {
            val updated = (current as Issue).updated
            if (updated == null || adjustDate(updated) > adjustDate(it)) throw ClientErrorException(Response.Status.PRECONDITION_FAILED)
        }
    }

    // Truncates to whole seconds, the precision of HTTP dates
    fun adjustDate(date: Long): Long = date / 1000 * 1000L

    @Path("{path}")
    override fun getSubResource(@PathParam("path") path: String): Any = super<DelegateBasedSubResourceGetter>.getSubResource(path)
}
