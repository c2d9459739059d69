/*
 * Acts as a mutable property reference to defaultValues on UserProjectCustomField, giving untyped
 * get and set access and passing the getter's JVM signature to the base class.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.user.UserProjectCustomField
import jetbrains.charisma.persistence.user.User
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object UserDefaultValuesReference : MutablePropertyReference1Impl(
  UserProjectCustomField::class.java, "defaultValues", "getDefaultValues()Ljava/util/Collection;", 0
) {
  override fun get(t: Any?): Any? {
    return (t as UserProjectCustomField).defaultValues
  }

  /**
   * The collection cast is unchecked for elements, and a null value fails because the target type
   * is non-null.
   */
  override fun set(t: Any?, v: Any?) {
    (t as UserProjectCustomField).defaultValues = v as Collection<User>
  }
}
