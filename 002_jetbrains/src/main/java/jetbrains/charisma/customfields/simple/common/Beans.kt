package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.common.PeriodFieldTypeExt
import jetbrains.charisma.customfields.simple.date.DateFieldType
import jetbrains.charisma.customfields.simple.date.DateTimeFieldType
import jetbrains.charisma.customfields.simple.floatType.FloatFieldType
import jetbrains.charisma.customfields.simple.integer.IntegerFieldType
import jetbrains.charisma.customfields.simple.string.StringFieldType
import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.joda.time.Period

/**
 * Each getter looks the bean up by name on every call; a bean of another type fails with
 * ClassCastException at the cast.
 */
fun getDateFieldType(): DateFieldType {
  return ServiceLocator.getBean("dateFieldType") as DateFieldType
}

fun getDateTimeFieldType(): DateTimeFieldType {
  return ServiceLocator.getBean("dateTimeFieldType") as DateTimeFieldType
}

fun getIntegerFieldType(): IntegerFieldType {
  return ServiceLocator.getBean("integerFieldType") as IntegerFieldType
}

fun getFloatFieldType(): FloatFieldType {
  return ServiceLocator.getBean("floatFieldType") as FloatFieldType
}

fun getStringFieldType(): StringFieldType {
  return ServiceLocator.getBean("stringFieldType") as StringFieldType
}

fun getTextFieldType(): SimpleCustomFieldType<String> {
  // Generics are erased, so this cast checks only SimpleCustomFieldType; a wrong element type
  // surfaces later, where a value is used.
  @Suppress("UNCHECKED_CAST")
  return ServiceLocator.getBean("textFieldType") as SimpleCustomFieldType<String>
}

fun getPeriodFieldType(): SimpleCustomFieldType<Period> {
  @Suppress("UNCHECKED_CAST")
  return ServiceLocator.getBean("periodFieldType") as SimpleCustomFieldType<Period>
}

/**
 * Uses the same bean name as getPeriodFieldType, so that one bean must implement both types.
 */
fun getPeriodFieldTypeExt(): PeriodFieldTypeExt {
  return ServiceLocator.getBean("periodFieldType") as PeriodFieldTypeExt
}
