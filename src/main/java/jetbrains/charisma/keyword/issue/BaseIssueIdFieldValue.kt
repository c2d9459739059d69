/*
 * Wraps an optional issue as a value for the links, similar-to and issue search fields. It serves
 * three purposes: a completion suggestion, a query of matching issues, and a per-issue match test.
 * Each operation first unwraps the issue and returns an empty result when it is null. The field
 * passed in as the filter group picks which relation is used. The remaining overrides return fixed
 * answers or read the issue's id and project.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.keyword.ProjectContextual
import jetbrains.charisma.keyword.predefinedFieldIssue
import jetbrains.charisma.keyword.predefinedFieldLinks
import jetbrains.charisma.keyword.predefinedFieldSimilarTo
import jetbrains.charisma.links.getAllLinkedIssues
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.service.SimilarIssuesCalculator
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.api.parser.SuggestionType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.queryOf

abstract class BaseIssueIdFieldValue(override val issue: XdIssue?) : IFieldValue<XdIssue>, ProjectContextual, PredefinedFieldValue, IssueFieldValue {
    companion object {
        /**
         * The checks use identity (`===`), so only these exact field instances are accepted.
         */
        fun acceptsPredefinedField(field: IField): Boolean {
            return field === predefinedFieldLinks ||
                    field === predefinedFieldSimilarTo ||
                    field === predefinedFieldIssue
        }
    }

    /**
     * This offset starts the highlighted span in the suggestion; subclasses can move it.
     */
    open val matchingStart: Int
        get() = 0

    final fun getRangeProject(): XdProject? {
        return issue?.project
    }

    override fun getSuggestion(context: LocalContext, matching: String, completionStart: Int,
                              completionEnd: Int): Suggestion? {
        val issue = issue ?: return null
        val summary = issue.summary ?: ""
        val idReadable = issue.idReadable
        // Summaries are cut to 30 characters. A 45-character summary shows its first 30, and a
        // 10-character one shows in full.
        val min = Math.min(summary.length, 30)
        // Highlight bounds run from `matchingStart` over the typed text. For example, with start 0
        // and matching "ab", the span is 0 to 2.
        val suggestion = Suggestion(idReadable, summary.substring(0, min),
                completionStart,
                completionEnd,
                matchingStart,
                matchingStart + matching.length,
                SuggestionType.CATEGORY_VALUE)
        if (issue.isResolved) {
            suggestion.optionCssClass = Suggestion.RESOLVED_ISSUE_CSS_CLASS
        }
        return suggestion
    }

    override fun isPrimary(): Boolean {
        return true
    }

    fun isUnintersectable(): Boolean {
        return false
    }

    val aloneField: IField
        get() = predefinedFieldIssue

    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?,
                                        field: IField): Boolean {
        return acceptsPredefinedField(field)
    }

    /**
     * Links resolve to every linked issue, and issue resolves to a one-element query. Similar-to
     * runs the similarity search for the logged-in user, not for `me`. Any other field gives null.
     */
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        val issue = issue ?: return null
        return when {
            predefinedFieldLinks == filterGroup -> issue.getAllLinkedIssues()
            predefinedFieldIssue == filterGroup -> XdIssue.queryOf(issue)
            predefinedFieldSimilarTo == filterGroup -> SimilarIssuesCalculator.findSimilar(issue, xdLoggedInUser, false)
            else -> null
        }
    }

    /**
     * A null issue gives false here, while `filter` gives null. Similar-to falls through to null,
     * so this method gives no per-issue answer for it.
     */
    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? {
        val issue = issue ?: return false
        return when {
            predefinedFieldLinks == filterGroup -> issue.getAllLinkedIssues().contains(it)
            predefinedFieldIssue == filterGroup -> it == issue
            else -> null
        }
    }

    fun matchesContext(context: IContext): Boolean {
        return true
    }

    override val fieldValue: XdIssue? get() {
        return issue
    }

    /**
     * Without an issue, the name is the empty string.
     */
    override val name: String get() {
        return issue?.idReadable ?: ""
    }

    override fun getMatchingProject(): XdProject? {
        return issue?.project
    }

    override fun getHeavyRequestMessage(filterGroup: IField): String? {
        return null
    }

    open fun getRangeEndName(): String? {
        return null
    }

    open fun getDisplayName(filterGroup: IField?, user: XdUser): String? {
        return name
    }

    open fun shouldSuggest(): Boolean {
        return true
    }

    fun shouldSuggest(command: PredefinedCommandType?): Boolean {
        return true
    }
}
