/*
 * Holds a float value for parsed queries and commands, replacing a null number with 0.0 and a null
 * or empty presentation with "0". create turns the stored number into a FloatCommandExecutor for
 * the given field.
 */
package jetbrains.charisma.customfields.simple.floatType

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValue
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.ICommandList
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.IField

open class FloatFieldValue(value: Double?,
                      presentation: String?,
                      description: String) : SimpleIssueFieldValue<Double>(value ?: 0.0,
        if (presentation.isNullOrEmpty()) "0" else presentation, description, 0) {

    override fun create(commandList: ICommandList,
                        commandType: PredefinedCommandType?,
                        field: IField?,
                        ctx: IContext): ICommandExecutor? {
        // Without a field there is no executor, and a field that is not a CategorizedCustomField
        // makes the cast throw.
        return if (field == null) null else FloatCommandExecutor(field as CategorizedCustomField, (fieldValue as Number).toDouble())
    }
}
