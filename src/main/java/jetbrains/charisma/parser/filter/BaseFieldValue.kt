/*
 * Supplies the common base for parser field values: interned name and description, suggestion
 * building, project-context checks, and equality based on the wrapped value and the concrete
 * class. getSuggestion creates a suggestion through an overridable hook, fills in its completion
 * span, matched span and type, and then lets subclasses adjust it through specifySuggestion.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.ProjectContextual
import jetbrains.exodus.util.StringInterner
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.api.parser.SuggestionType
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.ValidatableTreeValue

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.isNotEmpty

abstract class BaseFieldValue<T> protected constructor(
    name: String? = null,
    description: String? = null,
    protected val matchingStart: Int = 0,
    private val shouldSuggestValue: Boolean = true
) : IFieldValue<T>, ProjectContextual, ValidatableTreeValue {
    /**
     * Interned, so equal names can share one string instance.
     */
    override val name: String? = if (name == null) null else StringInterner.intern(name)
    private val internedDescription: String? = if (description == null) null else StringInterner.intern(description)
    open fun getDescription(): String? = internedDescription
    protected val suggestionType: SuggestionType = SuggestionType.CATEGORY_VALUE
    open val multiValueDescription: String? = null
    override fun getMatchingProject(): XdProject? = null

    protected constructor(name: String, matchingStart: Int) : this(name, null, matchingStart)

    open fun getCategorizedSynonym(): BaseFieldValue<*> = this

    open fun matchesContext(context: IContext): Boolean = true

    /**
     * The matched span starts at matchingStart and has the matching text's length; e.g. start 5
     * and "open" give 5..9. specifySuggestion runs last, so subclasses see every field set here
     * and can override any of them.
     */
    override fun getSuggestion(context: LocalContext, matching: String, completionStart: Int, completionEnd: Int): Suggestion? {
        val result = createFieldValueSuggestion(context)
        result.completionStart = completionStart
        result.completionEnd = completionEnd
        result.matchingStart = matchingStart
        result.matchingEnd = matchingStart + matching.length
        result.type = suggestionType
        result.multiValueDescription = multiValueDescription
        specifySuggestion(context, result)
        return result
    }

    protected open fun createFieldValueSuggestion(context: LocalContext): Suggestion {
        return Suggestion(name, getDescription())
    }

    protected open fun specifySuggestion(context: LocalContext, suggestion: Suggestion) {}

    /**
     * Falls back to getAloneField, which is null unless a subclass overrides it.
     */
    protected fun getCommandField(field: IField?): IField? {
        return field ?: getAloneField()
    }

    /**
     * An empty context accepts any value; otherwise the value's matching project must be among the
     * context projects.
     */
    protected fun containMatchingProject(contextProjects: XdQuery<XdProject>): Boolean {
        return contextProjects.isEmpty || getMatchingProject() in contextProjects
    }

    /**
     * Passes when either set is empty or when the two sets share at least one project.
     */
    protected fun containProjects(contextProjects: XdQuery<XdProject>, projects: XdQuery<XdProject>): Boolean {
        return contextProjects.isEmpty || projects.isEmpty || contextProjects.intersect(projects).isNotEmpty
    }

    open fun getAloneField(): IField? = null

    open fun getName(value: T): String {
        return value.toString()
    }

    open val rangeEndName: String?
        get() = null

    open fun getDisplayName(filterGroup: IField?, user: XdUser): String? {
        return name
    }

    open fun isUnintersectable(): Boolean {
        return false
    }

    override fun isPrimary(): Boolean {
        return matchingStart == 0
    }

    /**
     * Treats a missing command type as add: two nulls match, null matches add, and otherwise the
     * types must be equal.
     */
    protected fun compareCommandTypes(
        existed: PredefinedCommandType?,
        created: PredefinedCommandType?
    ): Boolean {
        return when {
            created == null && existed == null -> true
            existed == null -> PredefinedCommandType.add == created
            created == null -> PredefinedCommandType.add == existed
            else -> existed == created
        }
    }

    /**
     * Values of different concrete classes never compare equal, even when they wrap the same
     * value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as? BaseFieldValue<*> ?: return false
        return fieldValue == that.fieldValue
    }

    /**
     * Mixes in the class so hashes stay consistent with the class check in equals; a null value
     * contributes 0.
     */
    override fun hashCode(): Int {
        var result = if (fieldValue != null) fieldValue.hashCode() else 0
        result = 31 * result + javaClass.hashCode()
        return result
    }

    open fun shouldSuggest(): Boolean {
        return shouldSuggestValue
    }

    /**
     * Ignores the command type unless overridden.
     */
    open fun shouldSuggest(command: PredefinedCommandType?): Boolean {
        return shouldSuggest()
    }

    override fun isValid(): Boolean {
        return true
    }
}
