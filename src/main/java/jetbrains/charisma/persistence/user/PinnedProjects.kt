/*
 * Presents a user's pinned projects as a database-backed collection. Adding or removing a project
 * toggles that project's pinned flag for this user instead of editing a link directly. The nested
 * ResourceFactory builds the REST sub-resource for this collection. It resolves project ids either
 * locally or through Hub and rejects unknown or inaccessible projects with NotFoundException.
 */
package jetbrains.charisma.persistence.user

import jetbrains.charisma.persistent.Project
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.issue.pinnedProjects
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.DatabaseEntities
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.resource.ChildLinkSequenceResourceFactory
import jetbrains.youtrack.gaprest.db.resource.XodusEntityFinder

import kotlin.reflect.KMutableProperty1

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.toXd

import javax.ws.rs.NotFoundException

import jetbrains.charisma.persistent.hubUuidResolver
import jetbrains.charisma.ring.ringDataStore
import jetbrains.gap.resource.components.impl.link.ChildLinkSequenceResource

class PinnedProjects(val user: XdUser) : DatabaseEntities<Project> {
    override val queryEngine: QueryEngine
        get() = ServiceLocator.getBean("queryEngine") as QueryEngine

    override val entityType: Class<out Project>
        get() = Project::class.java

    override val iterable: Iterable<Entity>
        get() = user.pinnedProjects.entityIterable

    /**
     * Always reports success, even if the project was already pinned.
     */
    override fun add(element: Project): Boolean {
        element.entity.toXd<XdProject>().setPinned(user, true)
        return true
    }

    override fun clear() {
        // Unpins each currently pinned project for this user, one at a time.
        user.pinnedProjects.asIterable().forEach { it.setPinned(user, false) }
    }

    override fun remove(element: Project): Boolean {
        element.entity.toXd<XdProject>().setPinned(user, false)
        return true
    }

    class ResourceFactory : ChildLinkSequenceResourceFactory<User, Project>() {
        override fun getSubResourceForEntity(parent: User, property: KMutableProperty1<User, Collection<Project>>, meta: MetaData<User, Collection<Project>>): Any {
            return object : ChildLinkSequenceResource<User, Project>(parent, property, meta), XodusEntityFinder<User, Project> {
                override fun find(value: Project): Project {
                    // Projects given in request bodies are matched only by their id, so the same
                    // lookup and access check apply as for path ids.
                    return getProject(value.id)
                }

                override fun getElementById(id: String): Any {
                    val project = getProject(id)
                    return getElementResource(project)
                }

                // Ids with up to two dash-separated parts are looked up locally, longer ones are resolved as Hub resource ids
                private fun getProject(id: String): Project {
                    val segments = id.split('-')
                    // Example: an id such as 0-1 has two segments and is looked up locally, while
                    // a UUID with five dash-separated groups goes to Hub resolution.
                    val project = if (segments.size <= 2) {
                        // A project that exists but fails canAccess is reported as not found, the
                        // same as a missing one.
                        Project.findById(id)?.takeIf { it.canAccess() } ?: throw NotFoundException()
                    } else {
                        // The Hub UUID resolver is tried first, and the ring data store lookup is
                        // used only when it finds nothing.
                        val ringProject = hubUuidResolver.resolveProjectByResourceUuid(id) ?: ringDataStore.getProject(id)
                        if (ringProject != null && XodusDatabase.wrap(Project::class.java, ringProject.entity).canAccess())
                            XodusDatabase.wrap(Project::class.java, ringProject.entity)
                        else
                            throw NotFoundException()
                    }
                    return project
                }
            }
        }
    }
}
