/*
 * Groups state values into a bundle. It creates and copies states, and its name lookups try
 * localized names before falling back to the base lookup.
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
class XdStatesBundle(entity: Entity) : XdFieldBundle<XdState>(entity) {
    companion object : XdNaturalEntityType<XdStatesBundle>("StatesBundle", LegacyStoreContainer)

    override val sortedElements: XdQuery<XdState>
        get() = sortedChildren.asQuery(XdState)

    override fun createElement(name: String): XdState {
        return XdState.new {
            this.name = name
            bundle = this@XdStatesBundle
        }
    }

    override fun createCopy(name: String): XdBundle<XdState> {
        return XdStatesBundle.new {
            this.name = name
            // The new bundle is passed to each child's createCopy. The list that map returns is
            // not used.
            this@XdStatesBundle.children.asIterable().map { it.createCopy(this) }
        }
    }

    /**
     * A value whose localized name matches is returned first; otherwise the base class finds or
     * creates the element by name.
     */
    override fun findOrCreateElement(name: String): XdField {
        return XdLocalizableField.findByLocalizedName(this, name) ?: super.findOrCreateElement(name)
    }

    override fun findElement(name: String): XdState? {
        // A localized match that is not an XdState falls through to the base lookup, and so does a
        // missing match.
        return XdLocalizableField.findByLocalizedName(this, name) as? XdState ?: super.findElement(name)
    }
}
