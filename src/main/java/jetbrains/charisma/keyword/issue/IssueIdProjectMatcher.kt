/*
 * Acts as a placeholder field value tied to an optional project. It reports no value, name,
 * filter, issue match or suggestion of its own, but it does accept the issue predefined field
 * through BaseIssueIdFieldValue. Predicates can therefore test against it. Its validity depends
 * only on the project.
 */
package jetbrains.charisma.keyword.issue

import jetbrains.charisma.keyword.predefinedFieldIssue
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.ValidatableTreeValue
import kotlinx.dnq.query.XdQuery

class IssueIdProjectMatcher(override val project: XdProject?) : IFieldValue<Any>, PredefinedFieldValue, ProjectMatcher, ValidatableTreeValue {

    /**
     * Always resolves to predefinedFieldIssue, whatever project the matcher holds.
     */
    val aloneField : IField
        get() = predefinedFieldIssue

    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean {
        return BaseIssueIdFieldValue.acceptsPredefinedField(field)
    }

    fun isUnintersectable(): Boolean {
        return false
    }

    /**
     * Returning null means the matcher adds no issue query of its own. In the same way,
     * matchesIssue yields null instead of a yes or no.
     */
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? {
        return null
    }

    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? = null
    override val name: String? get() = null
    fun getRangeEndName(): String? = null
    override fun getSuggestion(context: LocalContext, matching: String, completionStart: Int, completionEnd: Int): Suggestion? = null
    override val fieldValue: Any? get() = null

    fun matchesContext(context: IContext) = true
    override fun isPrimary() = true
    override fun getHeavyRequestMessage(filterGroup: IField): String? = null
    fun getDisplayName(filterGroup: IField?, user: XdUser) = name
    fun shouldSuggest() = true
    fun shouldSuggest(predefinedCommandType: PredefinedCommandType?) = true

    /**
     * A null project counts as valid, so only a project marked removed makes the matcher invalid.
     */
    override fun isValid(): Boolean {
        return !(project?.isRemoved ?: false)
    }
}
