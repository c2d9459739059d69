/*
 * Builds the REST sub-resource that serves the issues collection of an IssueLink. Incoming issue
 * references are resolved in the entity store session bound to the current thread, so that session
 * must be open when doFind runs. Issues that are gone are reported as not found rather than
 * wrapped. Each element gets a resource whose sub-paths are resolved through its delegates.
 */
package jetbrains.charisma.persistent.link

import com.jetbrains.teamsys.dnq.database.EntityOperations
import com.jetbrains.teamsys.dnq.database.getThreadSessionOrThrow

import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.EntityRemovedInDatabaseException
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceElementResource
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.gap.resource.pojo.sourceClazz
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.gaprest.db.XodusDatabase

import javax.ws.rs.Path
import javax.ws.rs.PathParam

import kotlin.reflect.KMutableProperty1

object CustomChildLinkSequenceResourceFactory : ResourceFactory<IssueLink, Collection<Issue>> {

    override fun getSubResourceForEntity(parent: IssueLink, property: KMutableProperty1<IssueLink, Collection<Issue>>, meta: MetaData<IssueLink, Collection<Issue>>): Any = object : ChildLinkSequenceResource<IssueLink, Issue>(parent, property, meta) {
        override fun doFind(value: Issue): Issue? {
            val session = getThreadSessionOrThrow(transientEntityStore)
            val result = try {
                // The incoming value's id string is turned into an entity id of this session;
                // looking up an entity already deleted in the database throws, and that becomes
                // null.
                session.getEntity(session.toEntityId(value.id)) as TransientEntity
            } catch (e: EntityRemovedInDatabaseException) {
                return null
            }
            // A removed or unknown issue is reported as not found instead of being wrapped.
            if (EntityOperations.isRemoved(result)) return null
            // Wrapped with the incoming value's source class rather than a fixed class.
            return XodusDatabase.wrap(value.sourceClazz(), result) as Issue
        }

        override fun getElementResource(element: Issue): Any = object : ChildLinkSequenceElementResource<IssueLink, Issue>(element, this, meta), DelegateBasedSubResourceGetter<Issue> {
            // Only adds the JAX-RS @Path and @PathParam annotations; the lookup itself is the
            // inherited delegate-based one.
            @Path("{path}")
            override fun getSubResource(@PathParam("path") path: String): Any {
                return super.getSubResource(path)
            }
        }
    }
}
