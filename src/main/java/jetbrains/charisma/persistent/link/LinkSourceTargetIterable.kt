/*
 * Gives LinksIterable a transform that turns each linked issue into a LinkSourceTarget. The source
 * is always the issue passed to the constructor, and the association name and outward flag are
 * dropped.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

class LinkSourceTargetIterable(private val sourceIssue: XdIssue,
                               associations: Map<String, DirectedLinkPrototype>) : LinksIterable<LinkSourceTarget>(sourceIssue, associations) {

    override fun transform(oppIssue: XdIssue, linkPrototype: XdIssueLinkPrototype, name: String, outward: Boolean): LinkSourceTarget {
        return LinkSourceTarget(linkPrototype, sourceIssue, oppIssue)
    }
}
