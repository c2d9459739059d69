/*
 * Applies a parsed version command to an issue's custom field and builds its display text. The
 * constructor's command type and values choose the mode. With no command type and at most one
 * value, the command sets the field. Otherwise isAdd, taken from the base class, chooses between
 * add and remove. For multi-value fields, execute reads the current versions and writes a merged
 * set back. Single-value fields get the first value, or null.
 */
package jetbrains.charisma.customfields.complex.version.parser

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.complex.version.multiVersionFieldType
import jetbrains.charisma.customfields.parser.BaseCustomFieldValue
import jetbrains.charisma.customfields.parser.ComplexCommandExecutor
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.toSet

import kotlin.text.capitalize

class ProjectVersionCommandExecutor : ComplexCommandExecutor<XdProjectVersion> {
    constructor(field: CategorizedCustomField,
                commandType: PredefinedCommandType?,
                value: XdProjectVersion,
                filterCreator: BaseCustomFieldValue<XdProjectVersion>)
            : super(field, commandType, value, filterCreator)

    /**
     * Example: a bare "Fix version 2.0" has a null type and one value, so it sets the field. An
     * explicit add or remove type, or two or more values, is not a set.
     */
    private val isSet: Boolean
        get() = commandType == null && values.size <= 1

    override fun getPresentation(): String {
            // When a multi-value command is not a set and has no type, which happens with several
            // untyped values, the action is shown as the localized add name.
            val action = if (field.isMultivalue && !isSet) (commandType?.getName(localizer.serverLocale) ?: PredefinedCommandType.add.getName(localizer.serverLocale)) else Localization.setValuePresentation()
            return getPresentation(action.capitalize(), field.presentation, getDebugDescription())
        }

    override fun execute(issue: XdIssue) {
        val prototype = field.prototype
        if (field.isMultivalue) {
            val currentValues = multiVersionFieldType.getValue(issue, prototype as XdAbstractCustomFieldPrototype).toSet()
            val newValues = when {
                isSet -> values
                // This is a set union, so a version that is already present is not duplicated.
                isAdd -> values + currentValues
                else -> currentValues - values
            }
            prototype.setValues(issue, newValues)
        } else {
            // Any command that is not an add clears the field, whichever version was named.
            prototype.setValue(issue, if (isAdd) values.firstOrNull() else null)
        }
    }

}
