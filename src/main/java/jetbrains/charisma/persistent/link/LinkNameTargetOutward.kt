/*
 * Bundles a link name, target issue, outward flag and prototype into one value compared field by
 * field.
 */
package jetbrains.charisma.persistent.link

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.XdIssueLinkPrototype

data class LinkNameTargetOutward(val linkName: String, val target: XdIssue, val outward: Boolean, val prototype: XdIssueLinkPrototype)
