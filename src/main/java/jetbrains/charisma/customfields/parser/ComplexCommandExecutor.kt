/*
 * Command that adds, removes or sets values of a categorized custom field on an issue. Values come
 * in through the constructor and addValue. filterCreator names them for presentation, and execute
 * applies them to the issue's project custom field. A null command type is treated as add.
 */
package jetbrains.charisma.customfields.parser

import java.util.HashSet

import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.parser.filter.BaseFieldValue
import jetbrains.mps.webr.runtime.templateComponent.LogicException
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.commands.PredefinedCommandType
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue

import kotlinx.dnq.XdEntity

import webr.framework.function.HtmlStringUtil

open class ComplexCommandExecutor<T: XdEntity>(override var field: CategorizedCustomField,
                                     commandType: PredefinedCommandType?,
                                     value: T,
                                     protected var filterCreator: BaseFieldValue<T>) : ICommandExecutor {

  var commandType: PredefinedCommandType? = commandType
    protected set

  /**
   * A set, so adding the same value twice through addValue keeps a single copy.
   */
  protected var values: MutableSet<T> = HashSet()

  init {
    values.add(value)
  }

  /**
   * Remove on a multi-value field lists the removed values. On a single-value field it is
   * described as clearing the field.
   */
  override fun getPresentation(): String {
    if (PredefinedCommandType.remove == commandType) {
      if (field.isMultivalue) {
        return Localization.removeFieldCommandDescription.invoke(field.presentation, getDebugDescription())
      }
      return Localization.clearFieldCommandDescription.invoke(field.presentation)
    }
    return getPresentation(actionPresentation.capitalize(), field.presentation, getDebugDescription())
  }

  override fun getDebugDescription() = values.joinToString(" ") { value -> filterCreator.getName(value) }

  /**
   * Throws LogicException when the issue's project lacks the field. assertCanBeEdited runs before
   * any value changes.
   */
  open override fun execute(issue: XdIssue) {
    val prototype = field.prototype
    val projectCustomField = prototype.getProjectCustomField(issue.project) ?:
                             throw LogicException(Localization.noFieldInProject.invoke(prototype.name, issue.project))
    projectCustomField.assertCanBeEdited()

    if (field.isMultivalue) {
      // Works on a copy of the current values. Removal drops every occurrence of each command
      // value, e.g. current [a, b] with remove {b} becomes [a].
      val values = prototype.getValues(issue).toMutableList()
      if (isAdd) {
        values.addAll(this.values)
      } else {
        values.removeAll(this.values)
      }
      prototype.setValues(issue, values)
    } else {
      // On add, a single-value field takes the first value the set yields. Any other command type
      // clears the field.
      val value: XdEntity? = if (isAdd) values.firstOrNull() else null
      prototype.setValue(issue, value)
    }
  }

  override fun isTailCommand(): Boolean {
    return false
  }

  fun getPresentation(action: String, field: String, name: String): String {
    return action + " " + field + " <span class=\"bold\">" + HtmlStringUtil.html(name) + "</span>"
  }

  protected val isAdd: Boolean
    get() = commandType == null || commandType == PredefinedCommandType.add

  fun addValue(value: T) {
    values.add(value)
  }

  /**
   * Multi-value fields show the command type's localized name, or add when the type is null.
   * Single-value fields always read as setting a value.
   */
  private val actionPresentation: String
    get() {
      if (this.field.isMultivalue) {
        if (commandType == null) {
          return PredefinedCommandType.add.getName(localizer.locale)
        }
        return commandType!!.getName(localizer.locale)
      }
      return Localization.setValuePresentation.invoke()
    }
}
