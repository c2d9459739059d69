/*
 * Suggestion whose category name comes lazily from a prototype lookup supplied after construction.
 * With no lookup, or a lookup that yields null, the category name is null.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.parser.Suggestion

open class BaseCustomFieldValueSuggestion(
  option: String,
  description: String?
) : Suggestion(option, description) {

  private var prototypeFind: (() -> XdCustomFieldPrototype?)? = null

  fun setPrototypeFind(prototypeFind : () -> XdCustomFieldPrototype?) {
    this.prototypeFind = prototypeFind
  }

  override fun calculateCategoryName(): String? {
    return prototypeFind?.invoke()?.name
  }
}
