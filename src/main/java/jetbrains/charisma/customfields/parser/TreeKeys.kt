/*
 * Top-level properties look up parser tree-key beans in ServiceLocator by name on every access and
 * cast them to the declared type. If a bean has a different type, the cast throws
 * ClassCastException at access time.
 */
package jetbrains.charisma.customfields.parser

import jetbrains.charisma.customfields.simple.integer.IntegerTreeKey
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.parser.api.PrefixIterableKey

val openRangeTreeKey: OpenRangeTreeKey
    get() = ServiceLocator.getBean("openRangeTreeKey") as OpenRangeTreeKey

val integerTreeKey: IntegerTreeKey
    get() = ServiceLocator.getBean("integerTreeKey") as IntegerTreeKey

val dateTimeTreeKey: PrefixIterableKey<*>
    get() = ServiceLocator.getBean("dateTimeTreeKey") as PrefixIterableKey<*>

val datePeriodTreeKey: PrefixIterableKey<*>
    get() = ServiceLocator.getBean("datePeriodTreeKey") as PrefixIterableKey<*>

val relativeDateTreeKey: PrefixIterableKey<*>
    get() = ServiceLocator.getBean("relativeDateTreeKey") as PrefixIterableKey<*>

/**
 * EmptyCustomFieldValue.findKeyWord uses this tree to find the empty-value keyword of a custom
 * field.
 */
val emptyCustomFieldTreeKey: EmptyCustomFieldTreeKey
    get() = ServiceLocator.getBean("emptyCustomFieldTreeKey") as EmptyCustomFieldTreeKey
