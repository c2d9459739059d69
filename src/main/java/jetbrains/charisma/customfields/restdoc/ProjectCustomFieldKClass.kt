/*
 * Returns the ProjectCustomField class whenever this no-argument function object is invoked.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField
import kotlin.reflect.KClass

internal object ProjectCustomFieldKClass : () -> KClass<*> {
    override fun invoke(): KClass<*> = ProjectCustomField::class
}
