package jetbrains.youtrack.parser.impl

import jetbrains.charisma.keyword.BaseField
import jetbrains.charisma.keyword.issue.BaseIssueIdFieldValue
import jetbrains.charisma.keyword.issue.IssueIdProjectMatcher
import jetbrains.charisma.parser.filter.AbstractFieldValue
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IValueSelector
import kotlinx.dnq.query.XdQuery

/**
 * The field a value belongs to when it is written alone, e.g. "#Fixed"; null when it belongs to
 * none.
 */
fun IFieldValue<*>.aloneField(): IField? = when (this) {
    is BaseFieldValue<*> -> getAloneField()
    is BaseIssueIdFieldValue -> aloneField
    is IssueIdProjectMatcher -> aloneField
    else -> null
}

/**
 * Whether the value may be used in the context, e.g. a tag the user may read.
 */
fun IFieldValue<*>.fitsContext(context: IContext): Boolean = when (this) {
    is BaseFieldValue<*> -> matchesContext(context)
    is AbstractFieldValue<*> -> matchesContext(context)
    else -> true
}

/**
 * Whether the field takes the value in the projects the context is limited to.
 */
fun IField.accepts(value: IFieldValue<*>, context: IContext): Boolean {
    val activity = context.currentActivity ?: IContext.Activity.PARSING_QUERY
    val projects = context.contextProjects ?: emptyList()
    return if (this is BaseField) {
        acceptsFieldValue(context, activity, projects, value)
    } else {
        value is PredefinedFieldValue && value.acceptsPredefinedField(context, activity, projects, this)
    }
}

/**
 * The issues with the value in the field: as the field tells, else as the value tells.
 */
fun IField.filterValue(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>? =
        filter(value, context, me) ?: (value as? PredefinedFieldValue)?.filter(this, context, me)

/**
 * Whether the issue has the value in the field, as the field tells, else as the value tells; null
 * when neither does.
 */
fun IField.matchesValue(issue: XdIssue, value: IFieldValue<*>, context: IContext, me: XdUser): Boolean? =
        matchesIssue(issue, value, context, me) ?: (value as? PredefinedFieldValue)?.matchesIssue(issue, this, context, me)

/**
 * The value a tree keeps, or the value it selects ([IValueSelector]); null when it selects none.
 */
fun treeValue(value: Any?): IFieldValue<*>? = (if (value is IValueSelector<*>) value.select() else value) as? IFieldValue<*>

/**
 * The projects a value stands for, when it stands for one.
 */
fun IFieldValue<*>.project(): XdProject? = fieldValue as? XdProject

/**
 * Whether completion may offer the value.
 */
fun IFieldValue<*>.suggestible(): Boolean = when (this) {
    is BaseFieldValue<*> -> shouldSuggest()
    is AbstractFieldValue<*> -> shouldSuggest()
    is BaseIssueIdFieldValue -> shouldSuggest()
    else -> true
}

/**
 * Where a suggested value stands: the query's context and the field it would be a value of.
 */
class LocalContextImpl(override val globalContext: IContext, override val fields: Iterable<IField>?) : jetbrains.youtrack.api.parser.LocalContext
