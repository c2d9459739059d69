/*
 * Serves an issue's watcher list over REST and gives each watcher its own sub-resource. The list
 * resource handles creation: it resolves the submitted user, builds a watcher bound to the
 * parent's issue, then copies the other submitted fields onto it. Each element resource answers
 * DELETE and POST by passing to EntityRemover and EntityUpdater. Its doSet removes the watcher
 * from the parent's collection when given null, and otherwise copies the value's fields into the
 * existing watcher. Delete access requires the UPDATE_WATCHERS permission in the watcher issue's
 * project.
 */
package jetbrains.charisma.persistent.issue

import javax.ws.rs.DELETE
import javax.ws.rs.ForbiddenException
import javax.ws.rs.POST
import javax.ws.rs.Produces
import javax.ws.rs.core.Response

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.components.EntityRemover
import jetbrains.gap.resource.components.EntityUpdater
import jetbrains.gap.resource.components.ResourceFactory
import jetbrains.gap.resource.components.impl.ReadOnlyEntity
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceResource
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.core.security.Permission

import kotlin.reflect.KMutableProperty1

object IssueWatchersResourceFactory : ResourceFactory<IssueWatchers, Collection<IssueWatcher>> {
    override fun getSubResourceForEntity(
            parent: IssueWatchers,
            property: KMutableProperty1<IssueWatchers, Collection<IssueWatcher>>,
            meta: MetaData<IssueWatchers, Collection<IssueWatcher>>
    ): Any {
        return object : ChildEntitySequenceResource<IssueWatchers, IssueWatcher>(parent, property, meta) {
            override fun doDelete(entity: IssueWatcher) {
            }

            override fun doCreate(entity: IssueWatcher): IssueWatcher {
                val issue = parent.issue
                // The posted watcher must carry a user; without one, the !! throws before any
                // watcher is built.
                val user: User = entity.user!!.find()
                return IssueWatcher(user, issue).apply {
                    // The issue always comes from the parent, so only the other submitted fields
                    // are copied here.
                    updateFrom(entity)
                }
            }

            override fun getElementResource(element: IssueWatcher): Any {
                // Several supertypes declare the same members, so each override below names the
                // supertype whose implementation it uses.
                return object : ReadOnlyEntity<IssueWatcher>(element), EntityUpdater<IssueWatcher>, EntityRemover<IssueWatcher> {
                    override val baseType get() = IssueWatcher::class

                    @DELETE
                    @Produces("application/json")
                    public override fun delete(): Response {
                        return super<EntityRemover>.delete()
                    }

                    @POST
                    @Produces("application/json")
                    public override fun post(entity: jetbrains.gap.resource.Entity?): jetbrains.gap.resource.Entity {
                        return super<EntityUpdater>.post(entity)
                    }

                    override fun doDelete(): IssueWatcher? {
                        return super<EntityRemover>.doDelete()
                    }

                    public override fun assertUpdateAccess() {
                        super<EntityUpdater>.assertUpdateAccess()
                    }

                    override fun doApply(entity: IssueWatcher): IssueWatcher {
                        return super<EntityUpdater>.doApply(entity)
                    }

                    override fun doSet(value: IssueWatcher?): IssueWatcher? {
                        val watchers = property.get(parent)
                        return when (value) {
                            // The collection is cast to mutable to drop this element; remove's
                            // Boolean result is discarded and null is returned.
                            null -> (watchers as MutableCollection<IssueWatcher>).remove(element).let { null }
                            else -> element.apply { updateFrom(value) }
                        }
                    }

                    /**
                     * Delete access and assertAccess use the same project permission check.
                     */
                    override fun assertDeleteAccess() = assertAccess()

                    fun assertAccess() {
                        // Both the issue and its project must be set, or the !! throws before the
                        // permission is checked.
                        if (!xdLoggedInUser.hasPermissionInProject(Permission.UPDATE_WATCHERS, element.issue!!.project!!.xdEntity)) {
                            throw ForbiddenException()
                        }
                    }
                }
            }
        }
    }
}
