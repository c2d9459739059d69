/*
 * Keeps group-valued issue fields and field access settings consistent when one user group is
 * merged into another or deleted. Both callbacks first run visitCustomFields, which walks every
 * prototype used by a group project field, finds the issues linked to the old group and replaces
 * their group values with whatever the passed closure returns. They then call mergeAccess to move
 * visibleTo and updatableBy restrictions off the old group. hasUsages checks these same places to
 * tell whether a group is still referenced.
 */
package jetbrains.charisma.customfields.complex.group

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdGroupProjectCustomField
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class CustomFieldUserGroupMergeHandler : UserGroupMergeHandler {

    override fun groupMerged(from: XdUserGroup, to: XdUserGroup) {
        visitCustomFields(from) { values ->
            val newValues = values.toMutableList()
            // Drop the merged group, and add the target only if the issue lacks it, so no
            // duplicate appears: [from, to] becomes [to], [from, X] becomes [X, to].
            newValues.remove(from)
            if (!values.contains(to)) {
                newValues.add(to)
            }
            newValues
        }

        mergeAccess(from, to)
    }

    override fun groupDeleted(deleted: XdUserGroup, successor: XdUserGroup) {
        // On deletion the group is only removed; the successor is not added to issue values, only
        // to access settings.
        visitCustomFields(deleted) { values ->
            values - deleted
        }
        mergeAccess(deleted, successor)
    }

    override fun hasUsages(group: XdUserGroup): Boolean {
        // True if the group entity holds a link named by any group prototype id, or if any project
        // field restricts visibility or updating to it.
        return getAllGroupPrototypes()
            .any { !group.entity.getLinks(it.id).isEmpty }
                ||
                XdProjectCustomField.query(XdProjectCustomField::updatableBy eq group).isNotEmpty
                ||
                XdProjectCustomField.query(XdProjectCustomField::visibleTo eq group).isNotEmpty
    }

    /**
     * Must run after the issue values are rewritten, since callers rely on it to repoint access
     * restrictions from the old group.
     */
    private fun mergeAccess(from: XdUserGroup, to: XdUserGroup) {
        // The all-users group is stored as "no restriction"
        val actualTo = if (to.allUsersGroup) null else to
        XdProjectCustomField.query(XdProjectCustomField::visibleTo eq from).asSequence().forEach {
            // A null restriction means every user qualifies, so merging into the all-users group
            // lifts the restriction.
            it.visibleTo = actualTo
        }

        XdProjectCustomField.query(XdProjectCustomField::updatableBy eq from).asSequence().forEach {
            it.updatableBy = actualTo
        }
    }

    private fun getAllGroupPrototypes() : Iterable<XdCustomFieldPrototype> {
        // mapDistinct makes each prototype visit happen once, even when many projects share that
        // prototype.
        return XdGroupProjectCustomField.all().mapDistinct(XdGroupProjectCustomField::prototype).asIterable()
    }

    private fun visitCustomFields(
        from: XdUserGroup,
        closure: (values: Iterable<XdUserGroup>) -> Iterable<XdUserGroup>
    ) {
        getAllGroupPrototypes()
                .forEach { prototype ->
                    XdIssue.query(LinkEqual(prototype.id, from.entity))
                            .asIterable().forEach { issue ->
                                val values = prototype.getValues(issue).filterIsInstance<XdUserGroup>()
                                // Only XdUserGroup values reach the closure; its result replaces
                                // the whole value set of the issue.
                                prototype.setValues(issue, closure(values))

                            }
                }
    }
}
