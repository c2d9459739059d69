/*
 * When invoked with no arguments, supplies the Kotlin class reference of UserGroup.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.persistent.security.UserGroup
import kotlin.reflect.KClass

object UserGroupClass : () -> KClass<*> {

  override fun invoke(): KClass<*> {
    return UserGroup::class
  }

}
