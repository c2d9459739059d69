package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.parser.filter.XdEntityFieldValue
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandExecutorFactory
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains

/**
 * A value of a custom field of type [customFieldType] that stands for an entity, e.g. a bundle
 * element, a user or a group; it is named by [getName] of the entity, and as a command it sets,
 * adds or removes the entity in the field it is written after.
 */
abstract class BaseCustomFieldValue<T : XdEntity>(
        entity: T,
        matchingStart: Int,
        protected val customFieldType: CustomFieldType<*, *>,
        shouldSuggest: Boolean = true
) : XdEntityFieldValue<T>(entity, null, null, matchingStart, shouldSuggest), ICommandExecutorFactory {

    override val name: String
        get() = getName(fieldValue)

    /**
     * The projects whose field of [customFieldPrototype] may take the value.
     */
    abstract fun getProjectsUsingValue(customFieldPrototype: XdCustomFieldPrototype): XdQuery<XdProject>

    /**
     * The field must keep values of the kind of [customFieldType], its projects must take the
     * value in every selected project, and the user must be allowed to change it in the selected
     * issues.
     */
    override fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean {
        val commandField = getCommandField(field) as? CategorizedCustomField ?: return false
        val prototype = commandField.prototype
        if (prototype.type.valueType != customFieldType.valueType || !commandField.matchesCommandType(commandType)) {
            return false
        }
        val projects = getProjectsUsingValue(prototype)
        return context.allSelectedProjects { projects.contains(it) } &&
                context.isSelectedIssuesAccessible(customFieldsSecurity.getProjectsToWriteOperations(xdLoggedInUser, prototype))
    }

    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor? {
        val commandField = getCommandField(field) as? CategorizedCustomField ?: return null
        return createCommandExecutor(commandField, commandType)
    }

    protected open fun createCommandExecutor(field: CategorizedCustomField, commandType: PredefinedCommandType?): ComplexCommandExecutor<T> =
            ComplexCommandExecutor(field, commandType, fieldValue, this)
}
