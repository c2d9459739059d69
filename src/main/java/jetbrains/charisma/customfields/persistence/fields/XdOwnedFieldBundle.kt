/*
 * Groups owned-field values into one bundle. New elements and whole-bundle copies are created as
 * stored entities that point back to their bundle, and sorted reads come back as typed queries
 * over the bundle's children.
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
class XdOwnedFieldBundle(entity: Entity) : XdFieldBundle<XdOwnedField>(entity) {
    companion object : XdNaturalEntityType<XdOwnedFieldBundle>("OwnedFieldBundle", LegacyStoreContainer)

    /**
     * This recasts the base class's sorted children as a query typed to owned fields.
     */
    override val sortedElements: XdQuery<XdOwnedField>
        get() = sortedChildren.asQuery(XdOwnedField)

    /**
     * The new value is linked to this bundle at creation time.
     */
    override fun createElement(name: String): XdOwnedField =
            XdOwnedField.new {
                this.name = name
                bundle = this@XdOwnedFieldBundle
            }

    override fun createCopy(name: String): XdBundle<XdOwnedField> {
        return XdOwnedFieldBundle.new {
            this.name = name
            // Each child of the source bundle is handed the new bundle through createCopy.
            this@XdOwnedFieldBundle.children.asIterable().forEach { it.createCopy(this) }
        }
    }
}
