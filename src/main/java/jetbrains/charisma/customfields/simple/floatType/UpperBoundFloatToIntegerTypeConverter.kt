/*
 * A Spring service that converts float custom-field values to integers by rounding up. The
 * post-construction init sets the source and target types, the name and the localized label.
 */
package jetbrains.charisma.customfields.simple.floatType

import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.simple.common.SimpleTypeConverter
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.charisma.customfields.simple.common.integerFieldType
import org.springframework.stereotype.Service

@Service("upperFloatToIntConverter")
class UpperBoundFloatToIntegerTypeConverter : SimpleTypeConverter() {
    @PostConstruct
    fun init() {
        from = floatFieldType
        to = integerFieldType
        name = "Upper bound float to int converter"

        localizedNameGetter = Localization.floatToIntCeil
    }

    override fun getNewValue(value: Any): Int {
        val doubleValue = value as Double
        // ceil rounds toward positive infinity: 2.1 gives 3, and -2.7 gives -2. toInt clamps
        // results outside the Int range to its limits and turns NaN into 0.
        return kotlin.math.ceil(doubleValue).toInt()
    }
}
