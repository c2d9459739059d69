/*
 * Read-write reference to License.license; set casts value to String?, so null is accepted while
 * any non-string value throws ClassCastException.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.License
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object LicenseKeyProperty : MutablePropertyReference1Impl(License::class.java, "license", "getLicense()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as License).license
    override fun set(receiver: Any?, value: Any?) { (receiver as License).license = value as String? }
}
