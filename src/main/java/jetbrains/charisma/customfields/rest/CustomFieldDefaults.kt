/*
 * Exposes a custom field's default settings as a REST entity backed by a persistent
 * XdCustomFieldDefaults, mapping each property onto a stored property or link. updateFrom copies
 * the five editable properties from another entity. Access and update checks defer to the owning
 * CustomField, which is reached through the prototype link. fieldType is left out of JSON output.
 */
package jetbrains.charisma.customfields.rest

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.security.UserGroup
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink

import kotlin.reflect.KProperty

@RestPublic open class CustomFieldDefaults(@get:JsonIgnore val fieldType: CustomFieldType<*, *>? = null) : DatabaseEntity() {
    override val xdEntity: XdCustomFieldDefaults by entityDelegate()

    /**
     * The Kotlin names differ from the stored names, so the string passed to by() must match the
     * persistent property, not the Kotlin property.
     */
    var canBeEmpty by boolean().by("canHaveNullValue")
    var emptyFieldText: String? by string().by("nullValueText")
    // stored inverted as the entity's private flag
    var isPublic: Boolean by delegate {
        object : PropertyDelegate<CustomFieldDefaults, Boolean>() {
            override fun getValue(thisRef: CustomFieldDefaults, property: KProperty<*>): Boolean {
                return !thisRef.xdEntity.isPrivate
            }

            override fun setValue(thisRef: CustomFieldDefaults, property: KProperty<*>, value: Boolean) {
                thisRef.xdEntity.isPrivate = !value
            }
        }
    }
    var visibleTo: UserGroup? by directed(UserGroup::class.java)
    var updateableBy: UserGroup? by directed(UserGroup::class.java)

    /**
     * Resolved from the prototype link on every read. The !! throws if that link is missing, so
     * canAccess and canUpdate both need it set.
     */
    open val parent: CustomField
        get() = XodusDatabase.wrap(CustomField::class.java, entity.getLink("prototype")!!)

    override fun updateFrom(that: Entity) {
        apply(that, CustomFieldDefaults::canBeEmpty)
        apply(that, CustomFieldDefaults::emptyFieldText)
        apply(that, CustomFieldDefaults::isPublic)
        applyLink(that, CustomFieldDefaults::visibleTo)
        applyLink(that, CustomFieldDefaults::updateableBy)
    }

    /**
     * Only resets canBeEmpty. The empty text, visibility and groups keep their values unless an
     * override clears them.
     */
    open fun clear() {
        canBeEmpty = true
    }

    override fun canAccess(): Boolean = parent.canAccess()

    override fun canUpdate(): Boolean = parent.canUpdate()
}
