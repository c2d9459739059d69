/*
 * Describes one link between two issues as seen from the from issue, where outward says whether
 * from is the link's source. The default role names come from the prototype, and role picks the
 * name matching the direction.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

open class Link(val prototype: XdIssueLinkPrototype,
                val from: XdIssue,
                val to: XdIssue,
                val outward: Boolean,
                val outwardRole: String = prototype.getRoleName(true),
                val inwardRole: String = prototype.getRoleName(false),
                val role: String = if (outward) outwardRole else inwardRole) {

    val name: String
        get() = prototype.name

    /**
     * When outward is false, the source and target are the reverse of from and to.
     */
    val source: XdIssue
        get() = if (outward) from else to

    val target: XdIssue
        get() = if (outward) to else from

}
