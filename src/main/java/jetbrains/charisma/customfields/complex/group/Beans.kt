/*
 * Top-level getters fetch the group field type beans by name from ServiceLocator on every access.
 */
package jetbrains.charisma.customfields.complex.group

import jetbrains.springframework.configuration.runtime.ServiceLocator

val singleGroupFieldType: SingleGroupFieldType
    get() = ServiceLocator.getBean("singleGroupFieldType") as SingleGroupFieldType

val multiGroupFieldType: MultiGroupFieldType
    get() = ServiceLocator.getBean("multiGroupFieldType") as MultiGroupFieldType
