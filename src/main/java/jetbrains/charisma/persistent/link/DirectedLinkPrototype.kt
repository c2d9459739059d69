/*
 * Pairs a link prototype with a side: role is read for that side, and the association name for the
 * opposite side.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.persistent.XdIssueLinkPrototype

data class DirectedLinkPrototype(
        val prototype: XdIssueLinkPrototype,
        val outward: Boolean) {
    val role: String
        get() = prototype.getRoleName(outward)

    val oppositeAssociationName: String
        get() = prototype.getAssociationName(!outward)
}
