/*
 * A Spring service that converts float custom-field values to integers by rounding down. Its
 * post-construction init sets the source and target types, the name and the localized label.
 */
package jetbrains.charisma.customfields.simple.floatType

import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.simple.common.SimpleTypeConverter
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.charisma.customfields.simple.common.integerFieldType
import org.springframework.stereotype.Service

@Service("lowerFloatToIntConverter")
class LowerBoundFloatToIntegerTypeConverter : SimpleTypeConverter() {
    @PostConstruct
    fun init() {
        from = floatFieldType
        to = integerFieldType
        name = "Lower bound float to int converter"

        localizedNameGetter = Localization.floatToIntFloor
    }

    override fun getNewValue(value: Any): Int {
        val doubleValue = value as Double
        // floor rounds toward negative infinity: 2.7 gives 2, and -2.3 gives -3. toInt clamps
        // results outside the Int range to its limits and turns NaN into 0.
        return kotlin.math.floor(doubleValue).toInt()
    }
}
