/*
 * Keeps user bundles and the default values of bundle-based custom fields consistent with each
 * other. `denormalizeUsers` rebuilds a bundle's aggregated users and throws
 * `ConstraintsValidationException` when a user leaving that set is still a default value for a
 * project field or for field defaults. The two factory methods return entity listeners that run
 * before constraints are checked on update. Each listener first clears a link to a removed bundle,
 * then rejects default values that the bundle does not contain.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.complex.common.XdBundleCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import jetbrains.charisma.main.isNotEmpty
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.query.*
import kotlinx.dnq.util.getAddedLinks
import kotlinx.dnq.util.hasChanges
import org.springframework.stereotype.Service

@Service("bundleFieldIntegrityService")
class BundleFieldIntegrityService {

    // Rebuilds the aggregated users of the bundle from its individuals and groups,
    // refusing to drop users that are still used as default values.
    fun denormalizeUsers(bundle: XdUsersBundle) {
        bundle.apply {
            // If any group is the all-users group, the aggregate is emptied and the flag is set
            // instead. So an empty aggregate with the flag means everyone, and the default-value
            // checks below do not run on this path.
            if (groups.filter { it.allUsersGroup eq true }.isNotEmpty()) {
                aggregatedUsers.clear()
                containsAllUsersGroup = true
            } else {
                containsAllUsersGroup = false

                // This is the union of individuals and the members of all groups, without removed
                // users. For example, individuals {a} and group {a,b} with b removed gives {a}.
                val usersInGroups: Set<XdUser> = individuals
                        .union(groups.flatMapDistinct { it.users })
                        .asSequence()
                        .filter { !it.isRemoved}
                        .toSet()

                // These are users currently aggregated but absent from the new set. For example,
                // aggregated {a,c} and new {a,b} gives {c}.
                val removedUsersFromAggregatedUsers = aggregatedUsers
                        .toMutableSet()
                        .apply { removeAll(usersInGroups) }

                if (removedUsersFromAggregatedUsers.isNotEmpty()) {

                    // Only the first offending project field is reported. The throw happens before
                    // `aggregatedUsers` is touched, so the bundle stays unchanged.
                    val problemUserProjectField = XdUserProjectCustomField.filter {
                        it.bundle eq this@apply
                    }.asSequence()
                            .filter { it.defaultUsers.asSequence().any { user -> removedUsersFromAggregatedUsers.contains(user) } }
                            .firstOrNull()

                    if (problemUserProjectField != null) {
                        throw ConstraintsValidationException(UserConstraintValidationException(
                                localizer.localizedMsg("UsersBundle.Can_t_remove_users_from_bundle_as_they_are_referenced_as_default_values_for_field_{0}_in_project_{1}", problemUserProjectField.prototype.name, problemUserProjectField.project.shortName),
                                entity))
                    }

                    // The same check is run against defaults defined on the field prototype for
                    // this bundle. It is reached only when no project field failed.
                    val problemDefUser = XdUserCustomFieldDefaults.filter { it.bundle eq this@apply }
                            .asSequence()
                            .filter { it.defaultValues.asSequence().any { user -> removedUsersFromAggregatedUsers.contains(user) } }
                            .firstOrNull()

                    if (problemDefUser != null) {
                        throw ConstraintsValidationException(UserConstraintValidationException(
                                localizer.localizedMsg("UsersBundle.Can_t_remove_users_from_bundle_as_they_are_referenced_as_default_values_for_field_{0}", problemDefUser.prototype.name),
                                entity))
                    }
                }

                // Removal comes first, then only users not already present are added, so existing
                // links are not added twice. With {a,c} becoming {a,b}, c is removed and b is
                // added.
                aggregatedUsers.removeAll(removedUsersFromAggregatedUsers)
                aggregatedUsers.addAll(usersInGroups - aggregatedUsers.asSequence())
            }
        }
    }

    fun createUserCustomFieldDefaultsListener(): XdEntityListener<XdUserCustomFieldDefaults> {
        return object : XdEntityListener<XdUserCustomFieldDefaults> {
            override fun updatedSyncBeforeConstraints(old: XdUserCustomFieldDefaults, current: XdUserCustomFieldDefaults) {
                with(current) {
                    // Clearing a link to a removed bundle first means the null-bundle rule below
                    // applies to it.
                    if (bundle != null && bundle!!.isRemoved) {
                        bundle = null
                    }
                    // Validation runs only when default values were added or the bundle link
                    // changed. Removing defaults alone never triggers it.
                    if (getAddedLinks(XdUserCustomFieldDefaults::defaultValues).isNotEmpty() || hasChanges(XdUserCustomFieldDefaults::bundle)) {
                        // With no bundle, any default value is invalid. With a bundle, every
                        // default must be among its users. The message lists the logins of the
                        // offending defaults, which are all of them when the bundle is null.
                        if (bundle == null && defaultValues.toList().isNotEmpty() || bundle != null && !bundle!!.users.toSet().containsAll(defaultValues.toList())) {
                            val delimiter = localizer.localizedMsg("BundleCustomFieldDefaults.delimiter_comma_1")
                            throw ConstraintsValidationException(UserConstraintValidationException(
                                    localizer.localizedMsg("UserCustomFieldDefaults.Wrong_prototype_default_values_Bundle_{0}_doesn_t_contain_users_{1}",
                                            bundle?.name ?: localizer.localizedMsg("Bundle.name"),
                                            defaultValues.exclude(bundle?.users ?: XdUser.emptyQuery()).asSequence()
                                                    .joinToString(delimiter) { it.login }
                                    ),
                                    entity))
                        }
                    }
                }
            }
        }
    }


    fun createBundleCustomFieldDefaultsListener(): XdEntityListener<XdBundleCustomFieldDefaults> {
        return object : XdEntityListener<XdBundleCustomFieldDefaults> {
            override fun updatedSyncBeforeConstraints(old: XdBundleCustomFieldDefaults, current: XdBundleCustomFieldDefaults) {
                with(current) {

                    // A link to a removed bundle is cleared the same way as in the user listener.
                    if (bundle?.isRemoved == true) {
                        bundle = null
                    }

                    // Unlike the user listener, this check runs on every update, whatever changed.
                    // Defaults with a null bundle pass.
                    if (defaultValues.isNotEmpty()) {
                        val distinctValues = defaultValues.distinct()
                        bundle?.let {
                            // Every distinct default must be a child of the bundle. The message
                            // names the values that are missing from it.
                            if (!it.children.toSet().containsAll(distinctValues.toList())) {
                                val delimiter = localizer.localizedMsg("BundleCustomFieldDefaults.delimiter_comma_1")
                                throw ConstraintsValidationException(UserConstraintValidationException(
                                        localizer.localizedMsg("BundleCustomFieldDefaults.Wrong_prototype_default_values_Bundle_{0}_doesn_t_contain_values_{1}", it.name,
                                                distinctValues.exclude(it.children).asSequence().joinToString(delimiter) { it.name }),
                                        entity))
                            }
                        }
                    }
                }
            }
        }
    }
}
