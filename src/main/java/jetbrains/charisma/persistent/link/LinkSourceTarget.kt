/*
 * Pairs a link prototype with the source and target issues of one link.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

data class LinkSourceTarget(val prototype: XdIssueLinkPrototype, val source: XdIssue, val target: XdIssue)
