/*
 * Acts as a mutable property reference to defaultValues on GroupProjectCustomField, reading and
 * writing it through untyped get and set calls, with the getter's JVM signature passed to the base
 * class.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.group.GroupProjectCustomField
import jetbrains.charisma.persistent.security.UserGroup
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GroupDefaultValuesReference : MutablePropertyReference1Impl(
  GroupProjectCustomField::class.java, "defaultValues", "getDefaultValues()Ljava/util/Collection;", 0
) {
  override fun get(t: Any?): Any? {
    return (t as GroupProjectCustomField).defaultValues
  }

  /**
   * A receiver of another type fails the first cast, and a null value fails the second; element
   * types of the collection are not checked.
   */
  override fun set(t: Any?, v: Any?) {
    (t as GroupProjectCustomField).defaultValues = v as Collection<UserGroup>
  }
}
