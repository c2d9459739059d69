/*
 * Makes an issue tag usable as a search and command keyword. The value is offered only when the
 * current context can read the tag. For add and remove commands it hands work to
 * ExistingTagCommandExecutor. For the tag field and the context-folder field it can both build an
 * issue query and test a single issue. Any other field gets null from both methods, which leaves
 * the decision to other values.
 */
package jetbrains.charisma.parser.filter

import jetbrains.charisma.keyword.predefinedFieldContextFolder
import jetbrains.charisma.keyword.predefinedFieldTag
import jetbrains.charisma.parser.search.IssueFolderFieldValue
import jetbrains.charisma.parser.tagTreeKey
import jetbrains.charisma.persistent.sortOrder.IssueTagOrderedIssuesProvider
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.api.parser.IPrefixTrees
import jetbrains.youtrack.api.parser.LocalContext
import jetbrains.youtrack.api.parser.Suggestion
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdIssueFolder
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.persistent.XdIssueTag
import jetbrains.youtrack.persistent.isAccessible
import jetbrains.youtrack.persistent.tags
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asQuery
import kotlinx.dnq.query.contains

open class TagFieldValue(tag: XdIssueTag, matchingStart: Int) :
        XdEntityFieldValue<XdIssueTag>(tag, tag.name, predefinedFieldTag.presentation, matchingStart),
        ICommandExecutorFactory, AbstractPredefinedFieldValue, IssueFolderFieldValue {

    /**
     * The tag is only offered as a keyword when it is readable; the context argument is not
     * consulted.
     */
    override fun matchesContext(context: IContext): Boolean = fieldValue.isAccessible(Operation.READ)

    override fun specifySuggestion(context: LocalContext, suggestion: Suggestion) {
        suggestion.categoryName = predefinedFieldTag.presentation
    }

    override fun getFolder(): XdIssueFolder = fieldValue

    /**
     * A remove command is allowed when a selected issue already carries the tag and the tagging
     * permission holds. If no selected issue has the tag, remove is still accepted when typed, but
     * it is not suggested. A null or add command needs only the permission, and any other command
     * type is refused.
     */
    override fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean =
            if (commandType === PredefinedCommandType.remove)
                if (context.selectedIssuesContainTag(fieldValue)) context.canTagUntagSelectedIssues(fieldValue)
                else !isSuggest && context.canTagUntagSelectedIssues(fieldValue)
            else if (commandType !== PredefinedCommandType.add && commandType != null) false else context.canTagUntagSelectedIssues(fieldValue)

    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor? =
            ExistingTagCommandExecutor(commandType, this)

    override fun getAloneField(): IField? = predefinedFieldTag

    override fun acceptsPredefinedField(context: IContext, activity: IContext.Activity?, projects: Iterable<XdProject>?, field: IField): Boolean {
        return predefinedFieldTag == field || predefinedFieldContextFolder == field
    }

    /**
     * Building the query and testing one issue use the same two fields, so the two paths filter
     * the same set.
     */
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? = when (filterGroup) {
        predefinedFieldTag, predefinedFieldContextFolder ->
            fieldValue.let { tag ->
                if (tag.isRemoved) {
                    // A removed tag yields no query at all, rather than an empty one.
                    null
                } else {
                    // The issue list comes from the tag's ordered-issues provider for the
                    // logged-in user, not for the me argument, and is turned into a query over
                    // XdIssue.
                    IssueTagOrderedIssuesProvider(tag, false)
                            .getIssues(xdLoggedInUser, context, false, false)
                            .asQuery(XdIssue)
                }
            }
        else -> null
    }

    override fun matchesIssue(
            it: XdIssue,
            filterGroup: IField,
            context: IContext,
            me: XdUser
    ): Boolean? = when (filterGroup) {
        // This is the check for a single issue: true exactly when the issue's tags include this
        // tag.
        predefinedFieldTag, predefinedFieldContextFolder ->
            it.tags.contains(fieldValue)
        else -> null
    }

    companion object {
        /**
         * Calls the package-level findKeyWord, looking the tag up by its name in the tag tree and
         * matching TagFieldValue instances bound to this tag.
         */
        fun findKeyWord(keyWordBundle: IPrefixTrees, value: XdIssueTag): IFieldValue<*>? =
                jetbrains.charisma.parser.filter.findKeyWord(keyWordBundle, TagFieldValue::class.java, value.name, tagTreeKey, value)
    }
}
