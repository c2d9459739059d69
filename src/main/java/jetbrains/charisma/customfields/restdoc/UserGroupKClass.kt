/*
 * Returns the UserGroup class whenever this no-argument function object is invoked, taking no
 * input.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.persistent.security.UserGroup
import kotlin.reflect.KClass

internal object UserGroupKClass : () -> KClass<*> {
    override fun invoke(): KClass<*> = UserGroup::class
}
