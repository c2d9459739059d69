/*
 * Read-only reference to License.error with no setter; get casts the receiver to License, so any
 * other receiver throws.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.License
import kotlin.jvm.internal.PropertyReference1Impl

internal object LicenseErrorProperty : PropertyReference1Impl(License::class.java, "error", "getError()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as License).error
}
