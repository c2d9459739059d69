/*
 * Fetches the comparator bean from the service locator on each access, using an unchecked cast.
 */
@file:JvmName("DefaultCustomFieldComparatorKt")

package jetbrains.charisma.customfields.parser

import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.parser.IFieldValue

@Suppress("UNCHECKED_CAST")
val baseCustomFieldValueComparator: Comparator<IFieldValue<*>>
    get() = ServiceLocator.getBean("baseCustomFieldValueComparator") as Comparator<IFieldValue<*>>
