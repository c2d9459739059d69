/*
 * Exposes a stored search as a REST-visible watch folder backed by an XdSavedQuery entity. Its
 * issue list is computed lazily: Issue.getFiltered runs the saved query entity, and each result is
 * adapted with asIssue, then passed through a resource factory and the reported-issues child
 * filter. On update, updateFromLimited first decides whose saved-query list the entity joins and
 * stamps the date of new entities, then defers to the superclass, which leads to doUpdateFrom
 * copying the query text.
 */
package jetbrains.charisma.persistent.issueFolders

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.customfields.FieldColorDelegate
import jetbrains.charisma.persistence.customfields.FieldStyle
import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.asIssue
import jetbrains.charisma.persistent.reportedIssuesChildFilter
import jetbrains.charisma.persistent.sortOrder.SavedQueryIssueOrder
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.searchRequest
import org.joda.time.DateTime

@RestPublic
public open class SavedQuery : WatchFolder() {

    override val xdEntity: XdSavedQuery by entityDelegate()

    override var query: String? by string()

    override val issues: Iterable<Issue> by readOnlyDelegate {
        // The filtered result is fetched once per delegate evaluation, and every iterator() call
        // walks that same result, converting entities to Issue one at a time.
        val thisMapLazy = Issue.getFiltered(listOf(xdEntity), "", true, "SavedQuery.query", false)
        object : Iterable<Issue> {
            override fun iterator(): Iterator<Issue> = object : Iterator<Issue> {
                private val itr = thisMapLazy.iterator()
                override fun next() = itr.next().asIssue
                override fun hasNext(): Boolean = itr.hasNext()
            }
        }
    }.resource(SavedQueryIssuesResourceFactory).filter(reportedIssuesChildFilter())

    @RestInternal
    public var color: FieldStyle by delegate { FieldColorDelegate("cssClass") }

    @get:JsonIgnore
    override val notificationsRules: Iterable<RuleType> by readOnlyDelegate {
        RuleType.savedSearchesRuleTypes
    }

    @JsonIgnore
    protected override fun getUrlPrefix(): String {
        return "search"
    }

    @RestInternal
    override val fqFolderId: String
        get() = "${'$'}s${'$'}-${folderId}"

    override fun updateFromLimited(that: Entity): Boolean {
        var overrideOwner = false
        // Owner reassignment is considered only when the incoming entity actually carries an owner
        // value.
        if (that.provides(SavedQuery::owner)) {
            val me = xdLoggedInUser
            // users allowed to update other users may file the query under the given owner
            if (me.hasPermission(Permission.UPDATE_USER)) {
                // The !! throws if owner is provided but null; if the owner has no search request,
                // nothing is added, yet overrideOwner still becomes true.
                User.find((that as SavedQuery).owner!!).xdEntity.let {
                    (it.searchRequest ?: return@let).savedQueries?.add(xdEntity)
                }
                overrideOwner = true
            }
        }

        // A new query gets its creation date here, and it joins the logged-in user's saved queries
        // only when no owner was assigned above.
        if (xdEntity.isNew) {
            xdEntity.date = DateTime.now()
            if (!overrideOwner) {
                xdLoggedInUser.searchRequest?.savedQueries.let { it?.add(this.xdEntity) }
            }
        }

        return super.updateFromLimited(that)
    }

    override fun doUpdateFrom(that: Entity) {
        // Only the query text is copied at this level before the superclass copies the shared
        // folder properties.
        apply(that, SavedQuery::query)

        super.doUpdateFrom(that)
    }

    protected override fun getOrder(folder: IssueFolder, subQuery: String?): SavedQueryIssueOrder {
        return SavedQueryIssueOrder(folder, subQuery)
    }
}
