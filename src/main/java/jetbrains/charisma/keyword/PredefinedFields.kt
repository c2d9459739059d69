/*
 * Declares each predefined field of the query language as a Spring bean, so
 * PredefinedFieldServiceImpl receives them all as a list. Most beans are PredefinedField,
 * PredefinedUserField, PredefinedDateField or PredefinedTextField instances, given an id, a type,
 * an ordinal and flags, plus lambdas for querying, matching and sorting. Some are anonymous
 * subclasses that override "has", sort or filter. The companion holds the flag presets, lazy
 * tree-key lists that look beans up by name when called, and in-memory helpers over comments and
 * reactions that several fields share.
 */
package jetbrains.charisma.keyword

import jetbrains.charisma.parser.mentionsProvider
import jetbrains.charisma.parser.myTreeKey
import jetbrains.charisma.parser.tagTreeKey
import jetbrains.charisma.parser.userTreeKey
import jetbrains.charisma.persistent.issueFolders.starService
import jetbrains.charisma.persistent.organization.organizationTreeKey
import jetbrains.charisma.persistent.project.projectShortNameTreeKey
import jetbrains.charisma.persistent.project.projectTreeKey
import jetbrains.charisma.service.watchFolderService
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.comments
import jetbrains.youtrack.persistent.reactions
import jetbrains.youtrack.persistent.tags
import jetbrains.youtrack.persistent.voters
import jetbrains.youtrack.persistent.votedIssues
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.flatMapDistinct
import kotlinx.dnq.query.ge
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.le
import kotlinx.dnq.query.query
import kotlinx.dnq.query.sortedBy
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * The predefined fields of the query language, each a bean named as its accessor in Beans.kt.
 */
@Configuration
open class PredefinedFields {

    @Bean
    open fun predefinedFieldProject(): PredefinedField = object : PredefinedField("project", "project", 10, FILTER_SORT,
            treeKeys = { listOf(projectTreeKey, projectShortNameTreeKey) }) {
        // Every issue belongs to a project, so "has: project" selects all issues and matches any
        // issue.
        override fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>? = XdIssue.all()
        override fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser) = true
        override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean) = issues.sortedBy(XdIssue::project, XdProject::name, asc)
    }

    /**
     * Adds only names and tree keys; filtering falls back to the base class, which returns null.
     */
    @Bean
    open fun predefinedFieldOrganization(): PredefinedField = PredefinedField("organization", "organization", 15, FILTER,
            treeKeys = { listOf(organizationTreeKey) })

    @Bean
    open fun predefinedFieldTag(): PredefinedField = object : PredefinedField("tag", "tag", 20, FILTER_HAS, isMultivalue = true,
            treeKeys = { listOf(tagTreeKey) }) {
        // Only tags that applyTagPermissions leaves for the querying user count, and
        // flatMapDistinct lists an issue carrying several such tags once.
        override fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>? =
                watchFolderService.applyTagPermissions(XdIssueTag.all(), me).flatMapDistinct(XdIssueTag::issues)

        override fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser) =
                watchFolderService.applyTagPermissions(issue.tags, me).isNotEmpty
    }

    /**
     * The saved-search tree key is looked up by bean name each time the keys are asked for.
     */
    @Bean
    open fun predefinedFieldSavedQuery(): PredefinedField = PredefinedField("savedSearch", "savedSearch", 25, FILTER,
            treeKeys = { listOf(bean("savedQueryTreeKey")) })

    /**
     * The folder a query runs in: a project, a tag or a saved search.
     */
    @Bean
    open fun predefinedFieldContextFolder(): PredefinedField = PredefinedField("folder", "folder", 30, FILTER, isFilterField = false,
            treeKeys = { listOf(projectTreeKey, projectShortNameTreeKey, tagTreeKey, bean("savedQueryTreeKey")) })

    /**
     * Sorts by number in project and by project name, both in the same direction.
     */
    @Bean
    open fun predefinedFieldIssue(): PredefinedField = object : PredefinedField("issueId", "issue", 40, FILTER_SORT, treeKeys = ISSUE_TREES) {
        override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean) =
                issues.sortedBy(XdIssue::numberInProject, asc).sortedBy(XdIssue::project, XdProject::name, asc)
    }

    @Bean
    open fun predefinedFieldLinks(): PredefinedField = PredefinedField("links", "issue", 45, FILTER, treeKeys = ISSUE_TREES)

    /**
     * Not a filter field, so getFilterFields leaves it out unless non-filter fields are asked for.
     */
    @Bean
    open fun predefinedFieldSimilarTo(): PredefinedField = PredefinedField("similarTo", "issue", 48, FILTER, isFilterField = false,
            treeKeys = ISSUE_TREES)

    /**
     * Both bounds are inclusive (ge and le), so an issue created exactly at the period's end still
     * matches.
     */
    @Bean
    open fun predefinedFieldCreated(): PredefinedField = PredefinedDateField("created", 50, FILTER_SORT,
            { XdIssue.query((XdIssue::created ge it.from) and (XdIssue::created le it.to)) }, { sequenceOf(it.created) },
            { issues, asc -> issues.sortedBy(XdIssue::created, asc) })

    @Bean
    open fun predefinedFieldUpdated(): PredefinedField = PredefinedDateField("updated", 55, FILTER_SORT,
            { XdIssue.query((XdIssue::updated ge it.from) and (XdIssue::updated le it.to)) }, { sequenceOf(it.updated) },
            { issues, asc -> issues.sortedBy(XdIssue::updated, asc) })

    /**
     * ALL includes HAS, so "has: resolved" picks issues whose resolved date is non-null.
     */
    @Bean
    open fun predefinedFieldResolved(): PredefinedField = PredefinedDateField("resolved", 60, ALL,
            { XdIssue.query((XdIssue::resolved ge it.from) and (XdIssue::resolved le it.to)) }, { sequenceOf(it.resolved) },
            { issues, asc -> issues.sortedBy(XdIssue::resolved, asc) })

    /**
     * No sort function is given, so sorting by this field keeps the given order. Both querying and
     * matching go over non-deleted comments only.
     */
    @Bean
    open fun predefinedFieldCommented(): PredefinedField = PredefinedDateField("commented", 65, FILTER_HAS,
            { period -> PredefinedUserField.scan { issue -> commentDates(issue).any { period.matches(it) } } }, { commentDates(it) })

    /**
     * The id is "reporter" while the bean and accessor are named predefinedFieldBy; the id is what
     * findPredefinedField and the message key use.
     */
    @Bean
    open fun predefinedFieldBy(): PredefinedField = PredefinedUserField("reporter", 70,
            { XdIssue.query(XdIssue::reporter eq it) }, { issue, user -> issue.reporter == user })

    @Bean
    open fun predefinedFieldUpdatedBy(): PredefinedField = PredefinedUserField("updater", 72,
            { XdIssue.query(XdIssue::updatedBy eq it) }, { issue, user -> issue.updatedBy == user })

    /**
     * Scans all issues once per user, so a group of 3 users scans every issue 3 times.
     */
    @Bean
    open fun predefinedFieldCommentedBy(): PredefinedField = PredefinedUserField("commenter", 74,
            { user -> PredefinedUserField.scan { commentedBy(it, user) } }, { issue, user -> commentedBy(issue, user) })

    @Bean
    open fun predefinedFieldVotedBy(): PredefinedField = PredefinedUserField("voter", 76,
            { it.votedIssues }, { issue, user -> issue.voters.contains(user) })

    @Bean
    open fun predefinedFieldMentions(): PredefinedField = PredefinedUserField("mentions", 78,
            { mentionsProvider.getIssues(it) }, { issue, user -> mentionsProvider.isMentioned(issue, user) })

    @Bean
    open fun predefinedFieldReactionFrom(): PredefinedField = PredefinedUserField("reactionFrom", 80,
            { user -> PredefinedUserField.scan { reactionFrom(it, user) } }, { issue, user -> reactionFrom(issue, user) })

    /**
     * A user without a star gives an empty query and no matches.
     */
    @Bean
    open fun predefinedFieldStar(): PredefinedField = PredefinedUserField("star", 82,
            { starService.findStar(it)?.issues ?: XdIssue.emptyQuery() }, { issue, user -> starService.findStar(user)?.issues?.contains(issue) == true })

    /**
     * A group value gives the group's secured issues. A user value tests only the issue's
     * permitted users, not the groups the user belongs to.
     */
    @Bean
    open fun predefinedFieldVisibleTo(): PredefinedField = object : PredefinedField("visibleTo", "group", 85, FILTER_HAS,
            treeKeys = USER_TREES) {
        override fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? = when (val entity = value.fieldValue) {
            is XdUserGroup -> entity.securedIssues
            is XdUser -> XdIssue.query(XdIssue::permittedUser contains entity)
            else -> null
        }

        override fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean? = when (val entity = value?.fieldValue) {
            is XdUserGroup -> issue.permittedGroup.contains(entity)
            is XdUser -> issue.permittedUser.contains(entity)
            else -> null
        }

        // "has: visibleTo" selects secured issues by scanning every issue in memory.
        override fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>? = PredefinedUserField.scan { it.isSecured }

        override fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser) = issue.isSecured
    }

    @Bean
    open fun predefinedFieldSummary(): PredefinedField = object : PredefinedTextField("summary", 90, { it.summary }) {
        override fun doSort(issues: XdQuery<XdIssue>, asc: Boolean) = issues.sortedBy(XdIssue::summary, asc)
    }

    @Bean
    open fun predefinedFieldDescription(): PredefinedField = PredefinedTextField("description", 92, { it.description })

    /**
     * "has: field", read by the parser.
     */
    @Bean
    open fun predefinedFieldHas(): PredefinedField = PredefinedField("has", "has", 95, FILTER, isFilterField = false)

    /**
     * "sort by: field", read by the parser.
     */
    @Bean
    open fun predefinedFieldSortBy(): PredefinedField = PredefinedField("sortBy", "sort", 99, FILTER, isFilterField = false)

    companion object {
        private val FILTER = PredefinedField.FILTER
        private val FILTER_SORT = PredefinedField.FILTER_SORT
        private val FILTER_HAS = PredefinedField.FILTER_HAS
        private val ALL = PredefinedField.ALL

        // Lambdas, so the issue tree-key beans are resolved only when keys are requested.
        private val ISSUE_TREES = { listOf(bean("issueIdTreeKey"), bean("issueNumberTreeKey")) }

        private val USER_TREES = { listOf<PrefixIterableKey<*>>(myTreeKey, userTreeKey) }

        // Throws ClassCastException if the named bean is not a PrefixIterableKey.
        private fun bean(name: String) = ServiceLocator.getBean(name) as PrefixIterableKey<*>

        // Deleted comments are skipped; a comment's created value may be null.
        private fun commentDates(issue: XdIssue): Sequence<Long?> = issue.comments.asSequence().filter { !it.deleted }.map { it.created }

        private fun commentedBy(issue: XdIssue, user: XdUser) = issue.comments.asSequence().any { !it.deleted && it.author == user }

        // A reaction on the issue itself, or on any non-deleted comment of it, counts; reactions
        // on deleted comments are ignored.
        private fun reactionFrom(issue: XdIssue, user: XdUser) =
                issue.reactions.asSequence().any { it.author == user } ||
                        issue.comments.asSequence().any { comment -> !comment.deleted && comment.reactions.asSequence().any { it.author == user } }
    }
}
