/*
 * Gives the Kotlin class reference of User two ways: as a private lambda and as the public
 * callable object UserKClass.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.persistence.user.User
import kotlin.reflect.KClass

private val UserClass = { -> User::class }

object UserKClass : () -> KClass<*> {

  override fun invoke(): KClass<*> {
    return User::class
  }

}
