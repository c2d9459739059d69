/*
 * Looks up the owned field type beans by name on each access. A bean of another type fails the
 * cast.
 */
package jetbrains.charisma.customfields.complex.ownedField

import jetbrains.springframework.configuration.runtime.ServiceLocator

val singleOwnedFieldType: SingleOwnedFieldType
    get() = ServiceLocator.getBean("singleOwnedFieldType") as SingleOwnedFieldType

val multiOwnedFieldType: MultiOwnedFieldType
    get() = ServiceLocator.getBean("multiOwnedFieldType") as MultiOwnedFieldType
