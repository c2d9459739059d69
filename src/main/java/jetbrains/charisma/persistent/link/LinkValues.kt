/*
 * Presents the issues linked to one source issue, through a single link type and direction, as a
 * collection of database entities that can be read and changed. Reading filters the source's
 * linked issues lazily to drop in-memory drafts and deleted issues, then unwraps each remaining
 * issue to its entity. Adding and removing first check LINK access on both issues, then call link
 * or unlink on the link type, with argument order set by the direction. Clearing removes every
 * link of the associations looked up for that direction and type.
 */
package jetbrains.charisma.persistent.link

import jetbrains.charisma.links.clearAllLinks
import jetbrains.charisma.main.filterLazy
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.DatabaseEntities
import jetbrains.youtrack.gaprest.exception.LocalizedForbiddenException
import jetbrains.youtrack.persistent.isAccessible

class LinkValues(val source: IssueLink, val name: String) : DatabaseEntities<Issue> {


    override val entityType: Class<Issue> get() {
        return Issue::class.java
    }

    // Linked issues without in-memory drafts and deleted issues, mapped to their entities
    override val iterable: Iterable<Entity> get() {
        // Filtering is deferred until iteration, and each call to iterator() asks this filtered
        // sequence for a new iterator, so the iterable can be walked more than once.
        val filtered = source.entityIterable().filterLazy { XdIssue.INMEMORY_DRAFT_AND_DELETED_FILTER(it) }
        return object: Iterable<Entity> {
            override fun iterator(): Iterator<Entity> {
                return object : Iterator<Entity> {

                    private val itr = filtered.iterator()


                    override fun hasNext(): Boolean {
                        return itr.hasNext()
                    }

                    override fun next(): Entity {
                        return itr.next().entity
                    }

                }
            }
        }

    }

    override val queryEngine: QueryEngine get() {
        // The engine is looked up from the service locator on every access rather than kept in a
        // field.
        return ServiceLocator.getBean("queryEngine") as QueryEngine
    }

    @Override
    override fun add(element: Issue): Boolean {
        val issue = element.xdEntity
        // Both the target and the source issue must allow LINK, and either failure throws with the
        // same message key and the target as argument.
        if (!issue.isAccessible(Operation.LINK)) {
            throw LocalizedForbiddenException("IssueLink.cant_add_link_to_issue", element)
        }
        val sourceIssue = source.issue
        if (!sourceIssue.isAccessible(Operation.LINK)) {
            throw LocalizedForbiddenException("IssueLink.cant_add_link_to_issue", element)
        }
        val linkType = source.linkType
        // For OUTWARD the source goes first; otherwise the order flips, so with source A, element
        // B and an inward direction this calls link(B, A).
        if (source.direction == LinkDirection.OUTWARD) {
            linkType!!.xdEntity.link(sourceIssue, issue)
        } else {
            linkType!!.xdEntity.link(issue, sourceIssue)
        }
        // Returns true whatever link did.
        return true
    }

    @Override
    override fun remove(element: Issue): Boolean {
        val issue = element.xdEntity
        if (!issue.isAccessible(Operation.LINK)) {
            throw LocalizedForbiddenException("IssueLink.cant_remove_link_from_issue", element)
        }
        val sourceIssue = source.issue
        if (!sourceIssue.isAccessible(Operation.LINK)) {
            throw LocalizedForbiddenException("IssueLink.cant_remove_link_from_issue", element)
        }
        val linkType = source.linkType
        // Mirrors add: the direction decides which issue is passed first to unlink.
        if (source.direction == LinkDirection.OUTWARD) {
            linkType!!.xdEntity.unlink(sourceIssue, issue)
        } else {
            linkType!!.xdEntity.unlink(issue, sourceIssue)
        }
        return true
    }

    override fun clear() {
        // The associations come from the cache keyed by direction and link type, so only links of
        // this one type and direction are cleared.
        source.issue.clearAllLinks(linkAssociationsCache.getAssociations(source.direction, source.linkType!!.xdEntity))
    }


}
