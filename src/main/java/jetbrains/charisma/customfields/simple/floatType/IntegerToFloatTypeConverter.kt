/*
 * A Spring service that converts integer custom-field values to float values. init runs after
 * construction and sets the source and target types, the internal name and the localized label.
 */
package jetbrains.charisma.customfields.simple.floatType

import javax.annotation.PostConstruct
import jetbrains.charisma.customfields.Localization
import jetbrains.charisma.customfields.simple.common.SimpleTypeConverter
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.charisma.customfields.simple.common.integerFieldType
import org.springframework.stereotype.Service

@Service("intToFloatConverter")
class IntegerToFloatTypeConverter : SimpleTypeConverter() {
    @PostConstruct
    fun init() {
        from = integerFieldType
        to = floatFieldType
        name = "integerToFloatConverter"

        localizedNameGetter = Localization.intToFloat
    }

    override fun getNewValue(value: Any): Double {
        // The cast fails for any non-Int value. Every Int fits exactly in a Double, so 7 becomes
        // 7.0.
        return (value as Int).toDouble()
    }
}
