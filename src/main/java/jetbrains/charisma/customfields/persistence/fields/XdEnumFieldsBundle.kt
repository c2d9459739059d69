/*
 * Stores a bundle of enum fields as "EnumFieldsBundle" entities and creates, copies and looks up
 * its XdEnumField children. Lookups try the localized name first and then fall back to the parent
 * class.
 */
package jetbrains.charisma.customfields.persistence.fields

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asQuery

@ApiClass
class XdEnumFieldsBundle(entity: Entity) : XdFieldBundle<XdEnumField>(entity) {
    companion object : XdNaturalEntityType<XdEnumFieldsBundle>("EnumFieldsBundle", LegacyStoreContainer)

    override val sortedElements: XdQuery<XdEnumField> get() = sortedChildren.asQuery(XdEnumField)

    override fun createElement(name: String): XdEnumField {
        return XdEnumField.new {
            this.name = name
            // Inside the new block `this` is the field, so the label is needed to link the field
            // to this bundle.
            bundle = this@XdEnumFieldsBundle
        }
    }

    override fun createCopy(name: String): XdBundle<XdEnumField> {
        return XdEnumFieldsBundle.new {
            this.name = name
            // copy every field of this bundle into the new one
            this@XdEnumFieldsBundle.children.asIterable().forEach { it.createCopy(this) }
        }
    }

    override fun findElement(name: String): XdEnumField? {
        // A localized match that is not an XdEnumField becomes null here, so the parent lookup
        // runs instead.
        return (XdLocalizableField.findByLocalizedName(this, name) as? XdEnumField)
            ?: super.findElement(name)
    }

    override fun findOrCreateElement(name: String): XdField {
        // Unlike findElement, this returns any localized match as XdField. The parent method is
        // reached only when there is no match.
        return XdLocalizableField.findByLocalizedName(this, name) as XdField?
            ?: super.findOrCreateElement(name)
    }
}
