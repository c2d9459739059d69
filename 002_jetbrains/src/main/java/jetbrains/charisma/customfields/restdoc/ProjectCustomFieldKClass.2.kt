package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField
import kotlin.reflect.KClass

internal object ProjectCustomFieldKClass : () -> KClass<*> {
    /**
     * Yields ProjectCustomField's KClass on each call rather than storing it.
     */
    override fun invoke() = ProjectCustomField::class
}
