package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.persistence.user.User
import kotlin.reflect.KClass

/**
 * Supplies the user entity type, the same class on every call.
 */
object UserClass : () -> KClass<*> {

  override fun invoke(): KClass<*> {
    return User::class
  }

}
