/*
 * A parsed simple field value that can also build command executors to set that value on issues.
 * canCreateExecutor and getProjectsForExecutor both check three things: that the field is a
 * CategorizedCustomField, which selected projects have its prototype attached, and which projects
 * the logged-in user may write to. create returns an executor that checks the issue's project
 * field can be edited, then writes the value through the prototype.
 */
package jetbrains.charisma.customfields.simple.common.persistence

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.parser.filter.EntityFieldValue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.mapDistinct
import webr.framework.function.HtmlStringUtil

abstract class SimpleIssueFieldValue<V : Any>(value: V, name: String, description: String, matchingStart: Int) : EntityFieldValue<V>(value, name, description, matchingStart), ICommandExecutorFactory {

    override fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean {
        // Any other kind of field, null included, means no executor.
        val category = field as? CategorizedCustomField ?: return false
        val fieldPrototype = category.prototype
        // The distinct projects that have this prototype attached.
        val valueUsedInProjects = fieldPrototype.instances.mapDistinct(XdProjectCustomField::project)

        // Every selected project must have the field attached. For example, with selected {A,B}
        // and the field only in {A}, the difference {B} is not empty, so the result is false. The
        // selected issues must also be accessible for the projects this user can write to.
        return context.selectedProjects.minus(valueUsedInProjects.asIterable()).isEmpty()
                && context.isSelectedIssuesAccessible(customFieldsSecurity.getProjectsToWriteOperations(xdLoggedInUser, fieldPrototype).mapKeys { it.key })
    }

    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor? {
        if (field == null) {
            return null
        }
        // A non-null field that is not a CategorizedCustomField throws ClassCastException at this
        // cast.
        val cf = field as CategorizedCustomField
        // Captured once, so every issue the executor runs on gets the same value.
        val value = fieldValue
        return object : ICommandExecutor {
            override fun execute(issue: XdIssue) {
                val prototype = cf.prototype
                // The !! throws if the issue's project has no instance of this field. The edit
                // check runs before the write.
                prototype.getProjectCustomField(issue.project)!!.assertCanBeEdited()
                prototype.setValue(issue, value)
            }

            override fun getPresentation(): String {
                // The value name is HTML-escaped before it is wrapped in the bold span.
                return Localization.setValueCommandDescription(cf.presentation, "<span class=\"bold\">${HtmlStringUtil.html(name)}</span>")
            }

            override fun getDebugDescription(): String {
                return name ?: ""
            }

            /**
             * The executor reports no field of its own.
             */
            override val field: IField?
                get() = null

            override fun isTailCommand(): Boolean {
                return false
            }
        }
    }

    override fun getProjectsForExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Set<XdProject> {
        val commandField = getCommandField(field)
        if (commandField !is CategorizedCustomField) {
            return setOf()
        }
        val fieldPrototype = commandField.prototype
        val accessibleProjects = context.selectedProjects
        val writeOpsProjects = customFieldsSecurity.getProjectsToWriteOperations(xdLoggedInUser, fieldPrototype)
        // Keeps only the selected projects that also have the field attached. For example,
        // selected {A,B,C} with the field in {B,C,D} gives {B,C}.
        val projectsWithValue = accessibleProjects.intersect(fieldPrototype.instances.mapDistinct(XdProjectCustomField::project).asIterable())
        // If the user cannot write to even one of those projects, no project qualifies.
        if (!writeOpsProjects.keys.containsAll(projectsWithValue)) {
            return setOf()
        }
        // The attached selected projects are returned only when the selected issues pass the
        // access check for the writable projects.
        return if (!context.isSelectedIssuesAccessible(writeOpsProjects, false)) setOf() else projectsWithValue
    }
}
