/*
 * Exposes the issues of a saved query as a sub-resource that also accepts edits: a POST hands the
 * issue to doApply, which changes that issue so it matches the saved query's search text. Update
 * access reuses the same check as reading, through assertAccess.
 */
package jetbrains.charisma.persistent.issueFolders

import javax.ws.rs.POST
import javax.ws.rs.Produces

import jetbrains.charisma.parser.issueQuerySatisfier
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.EditComponent
import jetbrains.gap.resource.components.impl.delegate.IterableValueWithSubResources
import jetbrains.youtrack.gaprest.db.util.find

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1

class SavedQueryIssuesResource(parent: SavedQuery, property: KProperty1<SavedQuery, Iterable<Issue>>, filter: ((SavedQuery, Any?) -> Boolean)?) : IterableValueWithSubResources<SavedQuery, Issue>(parent, property, filter), EditComponent<Issue> {
    override val baseType: KClass<out jetbrains.charisma.persistent.Issue> get() = jetbrains.charisma.persistent.Issue::class

    // Changes the issue so that it matches the saved query, if the query is set
    override fun doApply(entity: jetbrains.charisma.persistent.Issue): jetbrains.charisma.persistent.Issue {
        // doApply works on the issue that find() returns for the incoming entity, and returns that
        // same instance.
        val issue = entity.find()
        // A saved query with no query text has nothing to satisfy, so the issue comes back
        // unchanged.
        val query = parent.xdEntity.query ?: return issue
        issueQuerySatisfier.makeIssueSatisfyQuery(issue.xdEntity, query, emptyList())
        return issue
    }


    override fun assertUpdateAccess() {
        assertAccess()
    }

    /**
     * The POST handler explicitly uses EditComponent's post rather than the iterable base class's.
     */
    @POST
    @Produces("application/json")
    override fun post(entity: Entity?): Entity = super<EditComponent>.post(entity)
}
