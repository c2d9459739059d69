/*
 * Acts as a mutable property reference to bundle on UserProjectCustomField, exposing untyped get
 * and set calls and passing the getter's JVM signature to the base class.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserBundle
import jetbrains.charisma.customfields.complex.user.UserProjectCustomField
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserBundleReference : MutablePropertyReference1Impl(
  UserProjectCustomField::class.java, "bundle",
  "getBundle()Ljetbrains/charisma/customfields/complex/user/UserBundle;", 0
) {
  override fun get(t: Any?): Any? {
    return (t as UserProjectCustomField).bundle
  }

  /**
   * The value is cast to a nullable UserBundle, so null can be stored, while a receiver of another
   * type throws ClassCastException.
   */
  override fun set(t: Any?, v: Any?) {
    (t as UserProjectCustomField).bundle = v as UserBundle?
  }
}
