/*
 * Gives access to the bundle of enum field defaults through a property reference, and to a project
 * field's bundle through get and set.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumBundleCustomFieldDefaults
import jetbrains.charisma.customfields.complex.enumeration.EnumProjectCustomField
import jetbrains.charisma.customfields.complex.enumeration.EnumBundle
import jetbrains.charisma.customfields.rest.Bundle

internal val EnumBundleProperty = EnumBundleCustomFieldDefaults::bundle

/**
 * Set casts the value to EnumBundle?, so null passes the cast and any other non-EnumBundle value
 * throws ClassCastException.
 */
internal object EnumBundleProjectProperty {
    fun get(receiver: EnumProjectCustomField): Bundle? = receiver.bundle
    fun set(receiver: EnumProjectCustomField, newValue: Any?) { receiver.bundle = newValue as EnumBundle? }
}
