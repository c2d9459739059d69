/*
 * Identifies one side of an issue link type as a prototype plus a direction, with an optional
 * display role. Equality and hashing use only prototype and direction, so links that differ only
 * in role count as the same set element or map key.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.persistent.XdIssueLinkPrototype

class DirectedLink(
        val prototype: XdIssueLinkPrototype,
        val direction: LinkDirection? = null,
        val role: String? = null) {

    /**
     * Undirected prototypes always get BOTH, whatever outward says; directed ones get OUTWARD when
     * outward is true, otherwise INWARD.
     */
    constructor(prototype: XdIssueLinkPrototype, outward: Boolean)
            : this(prototype, if (prototype.directed) (if (outward) LinkDirection.OUTWARD else LinkDirection.INWARD) else LinkDirection.BOTH)

    // role is not part of the link's identity
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DirectedLink) return false
        return prototype == other.prototype && direction == other.direction
    }

    override fun hashCode(): Int {
        return prototype.hashCode() xor (direction?.hashCode() ?: 0)
    }

    val id: String
        get() = when (direction) {
            LinkDirection.OUTWARD -> prototype.sourceToTargetAssociationName
            LinkDirection.INWARD -> prototype.targetToSourceAssociationName
            else -> prototype.sourceToTargetAssociationName.substring(0, prototype.sourceToTargetAssociationName.length - 1) // drop the trailing character
        }

    val capitalizedRole: String
        get(): String {
            // Without a role, a null or BOTH direction takes the outward role name; only INWARD
            // takes the inward one.
            return role?.capitalize() ?: prototype.getRoleName(direction != LinkDirection.INWARD).capitalize()
        }
}
