/*
 * Exposes the simple custom field type beans as top-level read-only properties, each getter
 * looking the bean up in ServiceLocator by name and casting it. Nothing is cached, so every read
 * repeats the lookup, and a bean of the wrong class fails with ClassCastException at the point of
 * use.
 */
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.common.PeriodFieldTypeExt
import jetbrains.charisma.customfields.simple.date.DateFieldType
import jetbrains.charisma.customfields.simple.date.DateTimeFieldType
import jetbrains.charisma.customfields.simple.floatType.FloatFieldType
import jetbrains.charisma.customfields.simple.integer.IntegerFieldType
import jetbrains.charisma.customfields.simple.string.StringFieldType
import jetbrains.springframework.configuration.runtime.ServiceLocator
import org.joda.time.Period

val dateFieldType: DateFieldType get() {
  return ServiceLocator.getBean("dateFieldType") as DateFieldType
}

val dateTimeFieldType: DateTimeFieldType get() {
  return ServiceLocator.getBean("dateTimeFieldType") as DateTimeFieldType
}

val integerFieldType: IntegerFieldType get() {
  return ServiceLocator.getBean("integerFieldType") as IntegerFieldType
}

val floatFieldType: FloatFieldType get() {
  return ServiceLocator.getBean("floatFieldType") as FloatFieldType
}

val stringFieldType: StringFieldType get() {
  return ServiceLocator.getBean("stringFieldType") as StringFieldType
}

val textFieldType: SimpleCustomFieldType<String> get() {
  // The generic type argument is erased at runtime, so this cast checks only
  // SimpleCustomFieldType, not that the values are Strings.
  @Suppress("UNCHECKED_CAST")
  return ServiceLocator.getBean("textFieldType") as SimpleCustomFieldType<String>
}

val periodFieldType: SimpleCustomFieldType<Period> get() {
  @Suppress("UNCHECKED_CAST")
  return ServiceLocator.getBean("periodFieldType") as SimpleCustomFieldType<Period>
}

/**
 * Uses the same bean name as periodFieldType, so that one bean must implement both types.
 */
val periodFieldTypeExt: PeriodFieldTypeExt get() {
  // The cast throws ClassCastException if that single bean does not also implement
  // PeriodFieldTypeExt.
  return ServiceLocator.getBean("periodFieldType") as PeriodFieldTypeExt
}
