/*
 * Top-level accessors for the single-enum and multi-enum field type beans.
 */
package jetbrains.charisma.customfields.complex.enumeration

import jetbrains.springframework.configuration.runtime.ServiceLocator

val singleEnumFieldType: SingleEnumFieldType
    get() {
        // Each access queries the service locator again.
        return ServiceLocator.getBean("singleEnumFieldType") as SingleEnumFieldType
    }

val multiEnumFieldType: MultiEnumFieldType
    get() {
        return ServiceLocator.getBean("multiEnumFieldType") as MultiEnumFieldType
    }
