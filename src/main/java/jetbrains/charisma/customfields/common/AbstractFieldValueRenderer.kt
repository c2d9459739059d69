/*
 * Base class for renderers that turn a custom field value into display text. It routes null,
 * collections, queries and single values, so subclasses only supply how one value and the empty
 * case look. Collections become localized-delimiter-joined single renderings, and the default
 * color is empty.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.main.isEmpty
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.customfields.FieldColor
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.core.l10n.getLocalizer
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable

abstract class AbstractFieldValueRenderer : FieldValueRenderer {

  override fun render(value: Any?) = render(value, DetalizationLevel.BASIC)

  /**
   * Null is tested first, and an XdQuery is first turned into an Iterable.
   */
  override fun render(value: Any?, detalizationLevel: DetalizationLevel) = when {
    value == null -> getNullValue()
    value is Iterable<*> -> renderIterable(value, detalizationLevel)
    value is XdQuery<*> -> renderIterable(value.asIterable(), detalizationLevel)
    else -> renderSingleValue(value, detalizationLevel)
  }

  protected abstract fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel) : String

  protected abstract fun getNullValue(): String

  private fun renderIterable(value: Iterable<Any?>, detalizationLevel: DetalizationLevel): String {
    // An empty collection shows the same text as a null value.
    if (value.isEmpty()) {
      return getNullValue()
    }

    val delimiter = getLocalizer().localizedMsg("MultyValueRenderer.")
    // Null elements are dropped, so [a, null, b] renders as "A<delimiter>B", and a list of only
    // nulls gives an empty string.
    return value.filterNotNull().joinToString(delimiter) { renderSingleValue(it, detalizationLevel) }
  }

  /**
   * Both colors are null unless a subclass overrides this.
   */
  override fun getColor(value: Any?) = FieldColor(null, null)
}
