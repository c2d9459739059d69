/*
 * Turns float field values into text: a missing value gets the fixed string given at construction,
 * and any other value goes through the supplied DecimalFormat.
 */
package jetbrains.charisma.customfields.simple.floatType

import java.text.DecimalFormat
import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.youtrack.api.customfields.DetalizationLevel

open class FloatValueRenderer(private val nullValue: String, val formatter: DecimalFormat) : AbstractFieldValueRenderer() {
    override fun getNullValue(): String {
        return nullValue
    }

    /**
     * Formatting always goes through the formatter given to this renderer.
     */
    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String {
        // DecimalFormat.format throws IllegalArgumentException when the value is not a Number.
        return formatter.format(value)
    }
}
