/*
 * Fluent contract for composing query text: every append method returns a QueryBuilder, so calls
 * can be chained, and toQuery yields the resulting string.
 */
package jetbrains.charisma.parser.search

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.XdIssueTag

interface QueryBuilder {

    fun appendBy(by: XdUser): QueryBuilder

    fun appendVoter(voter: XdUser): QueryBuilder

    fun appendProject(project: XdProject): QueryBuilder

    fun appendTag(tag: XdIssueTag): QueryBuilder

    fun appendIssueFolder(issueFolder: XdIssueFolder): QueryBuilder

    /**
     * The has clauses come in overloads that take either an IField or a plain string, each in a
     * positive and a negative form.
     */
    fun appendPositiveHas(text: IField): QueryBuilder

    fun appendNegativeHas(text: IField): QueryBuilder

    fun appendPositiveHas(text: String): QueryBuilder

    fun appendNegativeHas(text: String): QueryBuilder

    fun appendLinks(relatedIssue: XdIssue): QueryBuilder

    fun appendPositiveAloneValue(value: String): QueryBuilder

    fun appendNegativeAloneValue(value: String): QueryBuilder

    /**
     * Unlike the string-keyed variants, this one takes the field object itself; its value may be
     * null.
     */
    fun append(field: IField, value: String?): QueryBuilder

    /**
     * appendPositive accepts a null value, while appendNegative requires one.
     */
    fun appendPositive(field: String, value: String?): QueryBuilder

    fun appendNegative(field: String, value: String): QueryBuilder

    fun toQuery(): String

}
