package jetbrains.youtrack.api.parser

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.query.XdQuery
import java.util.Comparator

/**
 * A field of the query and command language, e.g. "state", "tag" or a custom field: the words it
 * is named by, the values it takes, and how it filters, sorts and changes issues.
 */
interface IField {
    /**
     * Tells the field apart from all others; fields with the same id are the same field.
     */
    val uniqueId: String

    val presentation: String

    val aliases: Iterable<FieldAlias>

    /**
     * The place of the field among the fields.
     */
    val ordinal: Int

    val isMultivalue: Boolean

    val isPredefined: Boolean

    /**
     * Whether the field is made from a custom field prototype ([customFieldPrototype]).
     */
    val isPrototyped: Boolean

    val customFieldPrototype: Entity?

    /**
     * The name the field is sorted by.
     */
    fun getSortName(): String

    /**
     * The prefix trees that the values of the field are looked up in.
     */
    fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>>

    /**
     * The prefix trees that the values of the field are looked up in within a command.
     */
    fun getCommandTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>>

    fun getIdsForFieldValue(value: IFieldValue<*>, context: IContext): Iterable<String>

    /**
     * The issues that have a value of the field ("has: field"); null when the field can't tell.
     */
    fun filterHasField(context: IContext, me: XdUser): XdQuery<XdIssue>?

    fun addHasField(issue: XdIssue, pos: Boolean): Boolean

    fun matchesHasField(issue: XdIssue, context: IContext, me: XdUser): Boolean

    /**
     * The issues with the value in the field; null when the field does not take the value.
     */
    fun filter(value: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>?

    /**
     * Whether the issue has the value in the field; null when the field does not take the value.
     */
    fun matchesIssue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean?

    fun getFieldValuesComparator(): Comparator<in IFieldValue<*>>

    fun isVisible(user: XdUser): Boolean

    fun setVisible(user: XdUser, value: Boolean)

    /**
     * Sets the value in the issue; false when the field did not take it.
     */
    fun setIssueValue(issue: XdIssue, value: IFieldValue<*>?, context: IContext, me: XdUser): Boolean

    fun isAggregateable(): Boolean

    /**
     * The issues with a value from [leftBound] to [rightBound] ("field: a .. b").
     */
    fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): XdQuery<XdIssue>?

    /**
     * The issues in any of the ranges between a left and a right bound; [assertMaxValues] is told
     * the number of ranges as they are added, and may throw to stop a request that grows too
     * heavy.
     */
    fun getIssueRange(leftBound: List<IFieldValue<*>>, rightBound: List<IFieldValue<*>>, context: IContext, me: XdUser, assertMaxValues: (Int) -> Unit): XdQuery<XdIssue>?

    fun matchesIssueRange(issue: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext, me: XdUser): Boolean?

    /**
     * The issues in the order of the field's values; a null direction stands for the field's
     * default one.
     */
    fun sort(issues: XdQuery<XdIssue>, ascDirection: Boolean?): XdQuery<XdIssue>

    fun isDefaultAscSorting(): Boolean

    fun getValues(issue: XdIssue, me: XdUser, group: DateGrouping?): Iterable<IFieldValue<*>>?

    /**
     * The values the issues have in the field.
     */
    fun getUsedValues(issues: XdQuery<XdIssue>, project: XdProject?, me: XdUser, useMeValue: Boolean): Iterable<IFieldValue<*>>?

    fun isReadOnlyField(): Boolean

    fun getVisibilityMask(): Int

    fun getAddValueCommandExecutorFactory(context: IContext): ICommandExecutorFactory?

    fun getRemoveValueCommandExecutorFactory(context: IContext): ICommandExecutorFactory?

    /**
     * Whether a command may leave the field empty in the project.
     */
    fun canRemoveInProject(project: XdProject?): Boolean

    fun matchesCommandType(commandType: PredefinedCommandType?): Boolean

    fun getValueRenderer(): FieldValueRenderer?
}
