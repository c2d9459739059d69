/*
 * Handles a change to a user group's membership before constraints are checked. Users who left the
 * group but are still default values of a field or defaults record tied to a bundle that contains
 * the group are added to that bundle's individual users. After that, the bundle user
 * denormalization for the group is refreshed.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.persistent.listeners.SelfRegisteredXdListener
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.toMutableSet
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Component

@Component
class GroupsListener : SelfRegisteredXdListener<XdUserGroup>() {
    override fun updatedSyncBeforeConstraints(old: XdUserGroup, current: XdUserGroup) {
        if (old.hasChanges(XdUserGroup::users)) {
            // These are users in the old membership but not the new one, skipping users who are
            // themselves removed.
            val removedUsers = old.users.exclude(current.users).asSequence().filter { !it.isRemoved }.toList()
            if (removedUsers.isNotEmpty()) {
                XdUsersBundle.filter { contains(it.groups, old) }.asSequence().forEach { bundle ->
                    XdUserProjectCustomField.filter { eq(it.bundle, bundle) }.asSequence().forEach { field ->
                        val updatedUsers = field.defaultUsers.toMutableSet()
                        // This keeps only the intersection: defaults {A,B} with removed users
                        // {B,C} adds just B.
                        updatedUsers.retainAll(removedUsers)
                        bundle.individuals.addAll(updatedUsers)
                    }
                    XdUserCustomFieldDefaults.filter { eq(it.bundle, bundle) }.asSequence().forEach { defaults ->
                        val updatedUsers = defaults.defaultValues.toMutableSet()
                        updatedUsers.retainAll(removedUsers)
                        bundle.individuals.addAll(updatedUsers)
                    }
                }
            }
            // This runs whenever membership changed, even when no user was removed.
            XdUsersBundle.denormalizeUsersInBundlesForGroup(current)
        }
    }
}
