/*
 * A Spring service that converts float custom-field values to integers by rounding to the nearest
 * whole number. The post-construction init sets the source and target types, the name and the
 * localized label.
 */
package jetbrains.charisma.customfields.simple.floatType

import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.simple.common.SimpleTypeConverter
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.charisma.customfields.simple.common.integerFieldType
import kotlin.math.roundToInt
import org.springframework.stereotype.Service

@Service("roundFloatToIntConverter")
class RoundFloatToIntegerTypeConverter : SimpleTypeConverter() {
    @PostConstruct
    fun init() {
        from = floatFieldType
        to = integerFieldType
        name = "Found float to int converter"

        localizedNameGetter = Localization.floatToIntRound
    }

    override fun getNewValue(value: Any): Int {
        val doubleValue = value as Double
        // Ties round toward positive infinity: 2.5 gives 3, and -2.5 gives -2. Values outside the
        // Int range clamp to its limits, and NaN throws IllegalArgumentException.
        return doubleValue.roundToInt()
    }
}
