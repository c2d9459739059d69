/*
 * A mutable property reference to isAutoAttached on CustomField, built by hand with the JVM
 * signature of its getter.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.CustomField
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CustomFieldAutoAttachedProperty : MutablePropertyReference1Impl(CustomField::class.java, "isAutoAttached", "isAutoAttached()Z", 0) {
    /**
     * Because of the casts, any receiver that is not a CustomField throws, and set also throws
     * when the value is null or not a Boolean.
     */
    override fun get(receiver: Any?) = (receiver as CustomField).isAutoAttached

    override fun set(receiver: Any?, value: Any?) {
        (receiver as CustomField).isAutoAttached = value as Boolean
    }
}
