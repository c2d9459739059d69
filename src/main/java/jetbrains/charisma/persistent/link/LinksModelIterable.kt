/*
 * Concrete links iterable whose elements are LinkNameTargetOutward values, built from the
 * association name, the opposite issue, the outward flag and the prototype, in that order.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

class LinksModelIterable(sourceIssue: XdIssue, associations: Map<String, DirectedLinkPrototype>) : LinksIterable<LinkNameTargetOutward>(sourceIssue, associations) {
    override fun transform(oppIssue: XdIssue, linkPrototype: XdIssueLinkPrototype, name: String, outward: Boolean): LinkNameTargetOutward {
        return LinkNameTargetOutward(name, oppIssue, outward, linkPrototype)
    }
}
