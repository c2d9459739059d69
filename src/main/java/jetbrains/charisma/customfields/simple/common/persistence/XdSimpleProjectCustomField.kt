/*
 * A project-level custom field whose values are parsed from text by its prototype's simple field
 * type. Text equal to the null-value text, in any letter case, maps to null. Any other text is
 * parsed by that type. The companion's new calls init with the prototype and project before
 * running the caller's optional block.
 */
package jetbrains.charisma.customfields.simple.common.persistence

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdNaturalEntityType

@ApiClass
@ApiDoc("Base class for custom fields that store simple values like strings and numbers.")
open class XdSimpleProjectCustomField(entity: Entity) : XdProjectCustomField(entity) {
    override fun isSimple() = true

    override fun canSetValueString(value: String?): Boolean {
        // Null-value text parses to null, so accepting it rests on the superclass alone, as does a
        // null argument.
        return super.canSetValueString(value) || (value?.let(this::createValueFromString) != null)
    }

    override fun createValueFromString(value: String): Any? {
        return if (value.equals(nullValueText, true)) {
            null
        } else {
            (prototype.type as SimpleCustomFieldType<*>).createValueFromString(value)
        }
    }

    companion object : XdNaturalEntityType<XdSimpleProjectCustomField>("SimpleProjectCustomField", LegacyStoreContainer) {
        fun new(prototype: XdCustomFieldPrototype, project: XdProject, init: (XdSimpleProjectCustomField.() -> Unit)? = null): XdSimpleProjectCustomField {
            // The prototype and project are set before the caller's block runs, so that block can
            // read them.
            val result = super.new { this.init(prototype, project) }
            init?.invoke(result)
            return result
        }
    }
}
