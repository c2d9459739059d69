package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.enumeration.EnumProjectCustomField
import jetbrains.charisma.customfields.rest.Bundle

internal object EnumBundleProperty {
    fun get(receiver: EnumProjectCustomField): Bundle? = receiver.bundle
    /**
     * Null clears the bundle; a value of any other type throws ClassCastException.
     */
    fun set(receiver: EnumProjectCustomField, newValue: Any?) { receiver.bundle = newValue as Bundle? }
}
