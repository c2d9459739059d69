/*
 * Base for one place where a custom field is used, which callers can check and then remove. Access
 * and update checks defer to the field and allow everything when no field is set. The id is empty
 * and left out of JSON.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.DelegateProvider

abstract class CustomFieldUsage(open val customField: CustomField? = null) : DelegateProvider<Entity>() {
    @get:JsonIgnore
    override val id: String
        get() = ""

    /**
     * Throws AuthorizationException if user doesn't have enough privileges
     */
    open fun assertCanRemove() {}

    /**
     * Remove this usage
     */
    abstract fun remove()

    override fun canAccess() = customField?.canAccess() ?: true
    override fun canUpdate() = customField?.canUpdate() ?: true
}
