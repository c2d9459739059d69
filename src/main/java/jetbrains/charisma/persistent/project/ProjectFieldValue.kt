/*
 * Wraps one project as a value that query and command parsing can match, either by its short name
 * or by its full name. The companion factories decide which text is matched and which description
 * is shown. The instance then filters issues down to this project when the field is the project
 * field or the context-folder field. It also decides whether a command may send the selected
 * issues here, and builds the executor that adds each issue to this project's issues. Suggestions
 * are grouped under the project field's presentation.
 */
package jetbrains.charisma.persistent.project

import jetbrains.charisma.Localization
import jetbrains.charisma.keyword.predefinedFieldContextFolder
import jetbrains.charisma.keyword.predefinedFieldProject
import jetbrains.charisma.parser.filter.PredefinedFieldValue
import jetbrains.charisma.parser.filter.XdEntityFieldValue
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
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.canChangeProject
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query
import webr.framework.function.HtmlStringUtil

class ProjectFieldValue
/**
 * The constructor is private, so instances come only from the companion factories; isFullName
 * records which factory made the instance.
 */
private constructor(project: XdProject, description: String?, value: String?, matchingStart: Int, val isFullName: Boolean) :
    XdEntityFieldValue<XdProject>(project, value, description, matchingStart),
    ICommandExecutorFactory,
    PredefinedFieldValue {

    // When the context has no project restriction (null or empty), every project matches;
    // otherwise this project must be one of the context's projects.
    override fun matchesContext(context: IContext): Boolean {
        val contextProjects = context.contextProjects
        return contextProjects == null || contextProjects.isEmpty() || contextProjects.contains(fieldValue)
    }

    // Only a plain command with no predefined type qualifies. The current user also needs
    // CREATE_ISSUE in this project, and the canChangeProject check passed to allSelectedIssues
    // must hold.
    override fun canCreateExecutor(
        context: IContext,
        commandType: PredefinedCommandType?,
        field: IField?,
        isSuggest: Boolean
    ): Boolean {
        val currentUser = xdLoggedInUser
        return commandType == null &&
                currentUser.hasPermissionInProject(Permission.CREATE_ISSUE, fieldValue) &&
                context.allSelectedIssues { issue -> issue.canChangeProject(currentUser) }
    }

    override fun specifySuggestion(context: LocalContext, suggestion: Suggestion) {
        suggestion.categoryName = predefinedFieldProject.presentation
    }

    // The executor uses fieldValue; each execute call adds one issue to this project's issues.
    override fun create(
        commandList: ICommandList,
        commandType: PredefinedCommandType?,
        field: IField?,
        ctx: IContext
    ): ICommandExecutor? = object : ICommandExecutor {
        override fun execute(issue: XdIssue) {
            fieldValue.issues.add(issue)
        }

        override fun isTailCommand(): Boolean = false

        // Falls back to an empty string when there is no name, so the presentation never shows
        // "null".
        override fun getDebugDescription(): String = this@ProjectFieldValue.name ?: ""

        // The name goes through HtmlStringUtil.html before it is wrapped in the bold span.
        override fun getPresentation(): String = Localization.moveToProject(
            "<span class=\"bold\">${HtmlStringUtil.html(getDebugDescription())}</span>"
        )

        // The executor reports no field of its own.
        override val field: IField? get() = null
    }

    override fun getAloneField(): IField? = predefinedFieldProject

    // Ignores the context, the activity and the projects; only which field is asked for decides
    // the result.
    override fun acceptsPredefinedField(
        context: IContext,
        activity: IContext.Activity?,
        projects: Iterable<XdProject>?,
        field: IField
    ): Boolean = matchesField(field)

    private fun matchesField(field: IField): Boolean = field == predefinedFieldProject || field == predefinedFieldContextFolder

    // For any field other than the project field or the context-folder field, this returns null
    // rather than an empty query.
    override fun filter(filterGroup: IField, context: IContext, me: XdUser): XdQuery<XdIssue>? =
        if (matchesField(filterGroup)) {
            XdIssue.query(XdIssue::project eq fieldValue)
        } else {
            null
        }

    // Does for a single issue what filter does: it compares projects for the two matching fields
    // and returns null for all others.
    override fun matchesIssue(it: XdIssue, filterGroup: IField, context: IContext, me: XdUser): Boolean? =
        if (matchesField(filterGroup)) {
            it.project == fieldValue
        } else {
            null
        }

    override fun getMatchingProject(): XdProject? = fieldValue

    // This always returns null, so a project filter never produces a heavy-request message.
    override fun getHeavyRequestMessage(filterGroup: IField): String? {
        return null
    }

    companion object {
        /**
         * Matches on the short name: for a project with short name ABC, the text ABC is matched,
         * the description names the project, and isFullName is false.
         */
        fun createForShortName(project: XdProject, matchingStart: Int): ProjectFieldValue =
            ProjectFieldValue(project, Localization.projectWithName(project.name), project.shortName, matchingStart, false)

        /**
         * Matches on the full name with a generic project description, and isFullName is true.
         */
        fun createForName(project: XdProject, matchingStart: Int): ProjectFieldValue =
            ProjectFieldValue(project, Localization.project(), project.name, matchingStart, true)

        /**
         * Looks the project up by its full name under projectTreeKey in the given prefix trees;
         * the result may be null.
         */
        fun findKeyWord(keyWordBundle: IPrefixTrees, value: XdProject) : IFieldValue<*>? {
            return jetbrains.charisma.parser.filter.findKeyWord(
                keyWordBundle,
                ProjectFieldValue::class.java,
                value.name,
                projectTreeKey,
                value
            )
        }
    }


}
