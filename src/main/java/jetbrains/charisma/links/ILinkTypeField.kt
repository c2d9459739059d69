/*
 * Gives any link-type search field access to its directed link.
 */
package jetbrains.charisma.links

import jetbrains.charisma.persistent.link.DirectedLink

public interface ILinkTypeField {
    val link: DirectedLink
}
