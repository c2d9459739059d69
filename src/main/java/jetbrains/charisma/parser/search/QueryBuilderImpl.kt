/*
 * Builds a query string term by term. Each append call adds one text term to a list and returns
 * the builder for chaining, and toQuery joins the terms with spaces. Field names come from the
 * presentation of the predefined fields; values are logins, names or readable issue ids.
 * QueryBuilderProviderImpl hands out a new builder on each call, because every builder keeps its
 * own list.
 */
package jetbrains.charisma.parser.search

import jetbrains.charisma.keyword.predefinedFieldBy
import jetbrains.charisma.keyword.predefinedFieldHas
import jetbrains.charisma.keyword.predefinedFieldLinks
import jetbrains.charisma.keyword.predefinedFieldProject
import jetbrains.charisma.keyword.predefinedFieldSavedQuery
import jetbrains.charisma.keyword.predefinedFieldTag
import jetbrains.charisma.keyword.predefinedFieldVotedBy
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.XdSavedQuery
import org.springframework.stereotype.Component

/**
 * Writes the terms of a query, each value in braces so that it is read whole.
 */
class QueryBuilderImpl : QueryBuilder {
    private val terms = ArrayList<String>()

    private fun term(field: String, value: String?, negative: Boolean = false): QueryBuilder {
        // Field "tag" with value "Bug fix" gives "tag: {Bug fix}", and the negative form gives
        // "tag: -{Bug fix}". A null value leaves "tag:" with nothing after it.
        terms += if (value == null) "$field:" else "$field: ${if (negative) "-" else ""}${braced(value)}"
        return this
    }

    private fun name(field: IField) = field.presentation

    override fun appendBy(by: XdUser) = term(name(predefinedFieldBy), by.login)

    override fun appendVoter(voter: XdUser) = term(name(predefinedFieldVotedBy), voter.login)

    override fun appendProject(project: XdProject) = term(name(predefinedFieldProject), project.name)

    override fun appendTag(tag: XdIssueTag) = term(name(predefinedFieldTag), tag.name)

    /**
     * Folders other than projects, tags and saved queries add no term.
     */
    override fun appendIssueFolder(issueFolder: XdIssueFolder): QueryBuilder = when (issueFolder) {
        is XdProject -> appendProject(issueFolder)
        is XdIssueTag -> appendTag(issueFolder)
        is XdSavedQuery -> term(name(predefinedFieldSavedQuery), issueFolder.name)
        else -> this
    }

    override fun appendPositiveHas(text: IField) = appendPositiveHas(text.presentation)

    override fun appendNegativeHas(text: IField) = appendNegativeHas(text.presentation)

    override fun appendPositiveHas(text: String) = term(name(predefinedFieldHas), text)

    override fun appendNegativeHas(text: String) = term(name(predefinedFieldHas), text, negative = true)

    override fun appendLinks(relatedIssue: XdIssue) = term(name(predefinedFieldLinks), relatedIssue.idReadable)

    override fun appendPositiveAloneValue(value: String): QueryBuilder {
        // Writes a value with no field, e.g. "#{Critical}"; the negative form below writes
        // "-{Critical}".
        terms += "#" + braced(value)
        return this
    }

    override fun appendNegativeAloneValue(value: String): QueryBuilder {
        terms += "-" + braced(value)
        return this
    }

    override fun append(field: IField, value: String?) = term(name(field), value)

    override fun appendPositive(field: String, value: String?) = term(field, value)

    override fun appendNegative(field: String, value: String) = term(field, value, negative = true)

    /**
     * Terms come out in the order they were appended; a builder with no terms gives an empty
     * string.
     */
    override fun toQuery(): String = terms.joinToString(" ")

    private fun braced(value: String) = "{$value}"
}

@Component("queryBuilderProvider")
class QueryBuilderProviderImpl : QueryBuilderProvider {
    /**
     * A new builder on each call, so terms from one caller never reach another.
     */
    override fun createBuilder(): QueryBuilder = QueryBuilderImpl()
}
