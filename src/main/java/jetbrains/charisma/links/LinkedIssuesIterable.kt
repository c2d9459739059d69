/*
 * Iterates an issue's links in one direction, using the association set cached for that direction.
 * Each opposite issue becomes a Link holding the prototype, the source issue, the opposite issue
 * and the outward flag.
 */
package jetbrains.charisma.links

import jetbrains.charisma.persistent.link.Link
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.charisma.persistent.link.LinksIterable
import jetbrains.charisma.persistent.linkAssociationsCache
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

class LinkedIssuesIterable(issue: XdIssue, direction: LinkDirection) : LinksIterable<Link>(issue, linkAssociationsCache.getAssociations(direction)) {

    override fun transform(oppIssue: XdIssue, linkPrototype: XdIssueLinkPrototype, name: String, outward: Boolean): Link {
        return Link(linkPrototype, fromIssue, oppIssue, outward);
    }
}
