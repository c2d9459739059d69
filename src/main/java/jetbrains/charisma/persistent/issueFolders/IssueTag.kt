/*
 * Maps a stored tag to a REST folder. Its issues are the tag's issues passed through
 * reportedIssuesChildFilter, and its query, folder id and issue order are all derived from the
 * tag. doUpdateFrom first runs the inherited update. It then copies color, untagOnResolve and the
 * sharing settings, each only when the incoming entity provides it.
 */
package jetbrains.charisma.persistent.issueFolders

import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.parser.queryBuilderProvider
import jetbrains.charisma.persistence.customfields.FieldColorDelegate
import jetbrains.charisma.persistence.customfields.FieldStyle
import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssueFolder
import jetbrains.charisma.persistent.asIssue
import jetbrains.charisma.persistent.reportedIssuesChildFilter
import jetbrains.charisma.persistent.sortOrder.IssueTagIssueOrder
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.components.impl.delegate.IterableValueResourceFactory
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.watch.RuleType
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.persistent.XdIssueTag
import com.fasterxml.jackson.annotation.JsonIgnore
import kotlinx.dnq.query.asSequence

/**
 * REST view of an XdIssueTag: a folder of the issues tagged with it.
 */
@RestPublic
open class IssueTag : WatchFolder() {
    override val xdEntity: XdIssueTag by entityDelegate()

    /**
     * Each tagged issue is wrapped again on every read, and the child filter then drops issues it
     * rejects.
     */
    override val issues: Iterable<Issue> by readOnlyDelegate(IterableValueResourceFactory()) {
        xdEntity.issues.asSequence().map { it.asIssue }.asIterable()
    }.filter(reportedIssuesChildFilter())

    @RestInternal
    var color: FieldStyle by delegate { FieldColorDelegate("cssClass") }

    var untagOnResolve: Boolean by boolean()

    /**
     * The settings wrap the tag's own stored entity, so changing them writes to the tag itself.
     */
    @RestInternal
    val tagSharingSettings: TagSharingSettings by editableDelegate { XodusDatabase.wrap(TagSharingSettings::class.java, entity) }

    @get:JsonIgnore
    override val notificationsRules: Iterable<RuleType> by readOnlyDelegate { RuleType.ruleTypes }

    @JsonIgnore
    override fun getUrlPrefix(): String = "tag"

    /**
     * Builds "$t$-" followed by folderId; for folderId 42 this gives "$t$-42".
     */
    @RestInternal
    override val fqFolderId: String
        get() = "${'$'}t${'$'}-${folderId}"

    /**
     * The query selects this tag alone.
     */
    @RestInternal
    override val query: String?
        get() = queryBuilderProvider.createBuilder().appendTag(xdEntity).toQuery()

    override fun doUpdateFrom(that: Entity) {
        super.doUpdateFrom(that)
        // Color is copied and then saved, and only when the incoming entity provides it.
        apply(that, IssueTag::color) { it.color.save() }
        apply(that, IssueTag::untagOnResolve)
        // The sharing settings are merged through their own updateFrom rather than replaced.
        if (that.provides(IssueTag::tagSharingSettings)) {
            tagSharingSettings.updateFrom((that as IssueTag).tagSharingSettings)
        }
    }

    override fun getOrder(folder: IssueFolder, subQuery: String?): IssueTagIssueOrder = IssueTagIssueOrder(folder, subQuery)
}
