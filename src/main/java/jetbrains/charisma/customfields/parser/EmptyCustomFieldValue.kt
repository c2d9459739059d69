/*
 * Represents the "empty" value of a project custom field in the command and query parser, matched
 * by the field's null-value text. It writes suggestion descriptions, decides whether a clear-field
 * command may run, and builds an executor that calls the field prototype's setValue with null on
 * each issue. canCreateExecutor and getProjectsForExecutor both reject a project or prototype
 * mismatch and any field governed by a state machine. The companion's findKeyWord looks the value
 * up in the emptyCustomFieldTreeKey tree.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.customFieldsSecurity
import jetbrains.charisma.customfields.plugin.stateMachineProvider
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
import jetbrains.youtrack.parser.api.PrefixIterableKey

class EmptyCustomFieldValue(private val projectCustomField: XdProjectCustomField, matchingStart: Int)
    : XdEntityFieldValue<XdProjectCustomField>(projectCustomField, projectCustomField.nullValueText, null, matchingStart), ICommandExecutorFactory {

    override val multiValueDescription: String? get() {
        return Localization.multiUndefinedValueDescription()
    }

    /**
     * The description names the project when contextProjects is null or holds more than one
     * project. For example, two selected projects give undefinedInProject(presentation,
     * shortName), and one project gives undefined(presentation).
     */
    override fun specifySuggestion(context: LocalContext, suggestion: Suggestion) {
        val projects = context.globalContext.contextProjects
        var multiProjectContext = false;
        if (projects == null){
            multiProjectContext = true
        } else {
            multiProjectContext = projects.size > 1
        }
        suggestion.setDescription(
                if (multiProjectContext) Localization.undefinedInProject(projectCustomField.prototype.presentation, projectCustomField.project.shortName)
                else Localization.undefined(projectCustomField.prototype.presentation)
        )
    }

    override fun getAloneField(): IField? {
        val pt = projectCustomField.prototype
        return pt.type.aloneCustomField
    }

    /**
     * The empty value is never offered for add or remove commands. Every other command type,
     * including null, is left to the superclass.
     */
    override fun shouldSuggest(command: PredefinedCommandType?): Boolean {
        if (command == PredefinedCommandType.remove || command == PredefinedCommandType.add) {
            return false
        }
        return super.shouldSuggest(command)
    }

    /**
     * At most one project may be selected, and it must equal the field's project. With two or
     * more, drop(1) is non-empty and the result is false. A prototyped command field must also
     * point to this value's prototype before canSetEmptyValue checks state machines and write
     * access.
     */
    override fun canCreateExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Boolean {
        val commandField = getCommandField(field)
        val value = fieldValue
        val contextProject = context.selectedProjects.firstOrNull()
        if (value.project != contextProject || context.selectedProjects.drop(1).isNotEmpty()) {
            return false
        }
        val localPt = value.prototype
        return if (commandField != null && commandField.isPrototyped && commandField.customFieldPrototype != localPt.entity) {
            false
        } else canSetEmptyValue(context, localPt, commandField)

    }

    /**
     * Unlike canCreateExecutor, this allows several selected projects as long as the field's
     * project is one of them. The result is either empty or holds only the field's project.
     */
    override fun getProjectsForExecutor(context: IContext, commandType: PredefinedCommandType?, field: IField?, isSuggest: Boolean): Set<XdProject> {
        val commandField = getCommandField(field)
        val value = fieldValue
        val projects = context.selectedProjects
        if (!projects.contains(value.project)) {
            return setOf()
        }
        val localPt = value.prototype
        if (commandField != null && commandField.isPrototyped && commandField.customFieldPrototype != localPt.entity) {
            return setOf()
        }
        // This returns an empty set when the project has a state machine for this prototype, or
        // when the selected issues are not accessible for writing the prototype. It passes false
        // as the second argument of isSelectedIssuesAccessible.
        return if (stateMachineProvider.hasStateMachine(value.project, localPt) ||
                !context.isSelectedIssuesAccessible(customFieldsSecurity.getProjectsToWriteOperations(xdLoggedInUser, localPt), false)) {
            setOf()
        } else {
            setOf(value.project)
        }
    }

    /**
     * None of the arguments are used. The executor reads the enclosing fieldValue, cast to
     * XdProjectCustomField, each time one of its methods runs.
     */
    override fun create(commandList: ICommandList, commandType: PredefinedCommandType?, field: IField?, ctx: IContext): ICommandExecutor? {
        return object : ICommandExecutor{
            override fun getDebugDescription(): String = name ?: ""

            fun getProjectCustomField() = fieldValue as XdProjectCustomField

            override val field: IField? get() = null

            override fun getPresentation() = Localization.clearFieldCommandDescription(getProjectCustomField().prototype.presentation)

            override fun isTailCommand(): Boolean = false

            /**
             * Clears the field on the given issue by passing null to the prototype's setValue.
             */
            override fun execute(issue: XdIssue) = getProjectCustomField().prototype.setValue(issue, null)
        }
    }

    companion object {

        /**
         * Delegates to the shared filter lookup, passing this class, the field's null-value text
         * as the keyword, and emptyCustomFieldTreeKey. A null field gives a null keyword and a
         * null field argument.
         */
        fun findKeyWord(keyWordBundle: IPrefixTrees, field: XdProjectCustomField?): IFieldValue<*>? {
            return jetbrains.charisma.parser.filter.findKeyWord(keyWordBundle, EmptyCustomFieldValue::class.java, field?.nullValueText, emptyCustomFieldTreeKey, field)
        }

        /**
         * Every selected project must lack a state machine for the prototype. After that, a field
         * that is not a BaseCustomField, including null, gives false.
         */
        internal fun canSetEmptyValue(ctx: IContext, prototype: XdCustomFieldPrototype, field: IField?): Boolean {
            if (!ctx.allSelectedProjects { project -> !stateMachineProvider.hasStateMachine(project, prototype) }) {
                return false
            }
            // the user must be able to write the field in the selected issues
            return field is BaseCustomField &&
                    ctx.isSelectedIssuesAccessible(customFieldsSecurity.getProjectsToWriteOperations(xdLoggedInUser, prototype))
        }
    }

}
