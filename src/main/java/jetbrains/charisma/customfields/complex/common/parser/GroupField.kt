package jetbrains.charisma.customfields.complex.common.parser

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery

/**
 * A value that stands for a group of the values of a bundle field, e.g. "released" versions or
 * "archived" values, rather than for one value.
 */
interface GroupField {
    /**
     * The issues whose field of [prototype] holds a value of the group.
     */
    fun filter(prototype: XdCustomFieldPrototype): XdQuery<XdIssue>

    fun matchesIssue(prototype: XdCustomFieldPrototype, issue: XdIssue): Boolean
}
