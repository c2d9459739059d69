/*
 * Converts a prototype by changing its type in place to the converter's target type, to, and
 * returns the same prototype object.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.converter.CustomFieldConverter

open class SingleToMultiTypeConverter : CustomFieldConverter() {
    override fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
        prototype.changeType(to)
        return prototype
    }
}
