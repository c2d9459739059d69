/*
 * Keeps per-owner custom field visibility as two exception lists over each prototype's
 * `defaultVisibility` flag. `hiddenFields` only matters for prototypes visible by default, and
 * `shownFields` only for those hidden by default. `setVisible` writes to whichever list applies.
 * `isVisible` checks a single prototype and `visibleFields` builds the full set; both read the
 * lists by the same rule.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.youtrack.persistent.XdPropertyVisibility
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union
import kotlinx.dnq.xdLink0_N

/**
 * With CLEAR, deleting a prototype removes only the link entry, so the list never points at a
 * deleted prototype.
 */
val XdPropertyVisibility.hiddenFields: XdMutableQuery<XdCustomFieldPrototype> by xdLink0_N(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)

val XdPropertyVisibility.shownFields: XdMutableQuery<XdCustomFieldPrototype> by xdLink0_N(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)

// Visible by default, minus explicitly hidden, plus explicitly shown
val XdPropertyVisibility.visibleFields: XdQuery<XdCustomFieldPrototype>
    get() = XdCustomFieldPrototype.query(XdCustomFieldPrototype::defaultVisibility eq true)
            .exclude(hiddenFields)
            .union(shownFields)

/**
 * Only the exception list matching the prototype's default is touched, and the other list is left
 * as it is. For a default-visible prototype, `value = false` adds it to `hiddenFields`, and `value
 * = true` removes it again. Adding an entry that is already there or removing one that is absent
 * leaves the outcome unchanged.
 */
fun XdPropertyVisibility.setVisible(customFieldPrototype: XdCustomFieldPrototype, value: Boolean) {
    if (customFieldPrototype.defaultVisibility) {
        if (value) hiddenFields.remove(customFieldPrototype) else hiddenFields.add(customFieldPrototype)
    } else {
        if (value) shownFields.add(customFieldPrototype) else shownFields.remove(customFieldPrototype)
    }
}

fun XdPropertyVisibility.isVisible(customFieldPrototype: XdCustomFieldPrototype): Boolean {
    // For a default-hidden prototype only `shownFields` is consulted, so any entry it has in
    // `hiddenFields` is ignored.
    return if (customFieldPrototype.defaultVisibility) !hiddenFields.contains(customFieldPrototype) else shownFields.contains(customFieldPrototype)
}
