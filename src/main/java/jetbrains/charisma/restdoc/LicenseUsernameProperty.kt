/*
 * Read-write reference to License.username; get and set cast the receiver to License, and set
 * casts value to String?, so null passes but other types throw.
 */
package jetbrains.charisma.restdoc

import jetbrains.charisma.persistent.globalSettings.License
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object LicenseUsernameProperty : MutablePropertyReference1Impl(License::class.java, "username", "getUsername()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as License).username
    override fun set(receiver: Any?, value: Any?) { (receiver as License).username = value as String? }
}
