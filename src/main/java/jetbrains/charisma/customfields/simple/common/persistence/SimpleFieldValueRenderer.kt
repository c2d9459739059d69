/*
 * Renders a simple field value with its toString and ignores the detail level. The text given at
 * construction is returned as the null-value text.
 */
package jetbrains.charisma.customfields.simple.common.persistence

import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.youtrack.api.customfields.DetalizationLevel

class SimpleFieldValueRenderer(private val nullValue: String) : AbstractFieldValueRenderer() {

    override fun getNullValue(): String {
        return nullValue
    }

    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String {
        return value.toString()
    }
}
