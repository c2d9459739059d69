/*
 * Exposes the users of a user bundle as a read-only REST subresource. The anonymous sequence draws
 * its users from getUsersIterable, which applies request parameters, and wraps each XdUser as a
 * User resource. In both getAll and filterAll, the result then passes through the caller's
 * optional per-user filter.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.service.userFilterService
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.gap.resource.components.impl.delegate.ReadOnlySequenceWithSubResources
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.filters.getGapRequest
import jetbrains.youtrack.persistent.filterBanned
import kotlin.reflect.KProperty1
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence

object AggregatedUserBundleValues : ReadOnlyResourceFactory<UserBundle, List<User>> {

    /**
     * Returns subresource to get, filter and sort all users of the specific user bundle.
     */
    override fun getSubResourceForEntity(parent: UserBundle, property: KProperty1<UserBundle, List<User>>,
                                         filter: ((UserBundle, user: Any?) -> Boolean)?): Any? {

        return object : ReadOnlySequenceWithSubResources<UserBundle, User>(parent as Entity, property) {

            override fun getAll(): Sequence<User> {
                return filterVisible(getUsersIterable().asSequence().map {
                    XodusDatabase.wrap(User::class.java, it.entity)
                })
            }

            override fun filterAll(query: String?): Sequence<User> {
                // A blank or missing query uses the base listing; otherwise users are matched
                // against the query in memory. Either way the visibility filter runs last.
                return if (query == null || query.isBlank()) {
                    filterVisible(super.filterAll(query))
                } else {
                    filterVisible(userFilterService.filterUsersInMemory(getUsersIterable(), query)
                            .map { XodusDatabase.wrap(User::class.java, it.entity) }
                    )
                }
            }

            private fun filterVisible(seq: Sequence<User>) =
                    if (filter != null) seq.filter { filter.invoke(parent, it) }
                    else seq

            fun getUsersIterable(): XdQuery<XdUser> {
                var users = parent.xdEntity.users
                val request = getGapRequest()
                // With no current request, both parameters are null and the bundle's users come
                // back unfiltered and unsorted.
                val banned = request?.getParameter("banned")
                val sort = request?.getParameter("sort")

                if (banned != null) {
                    // The parameter is parsed with toBoolean, so "true" in any letter case gives
                    // true and any other text gives false.
                    users = users.filterBanned(banned.toBoolean())
                }
                // Only the presence of sort matters; its value is not read.
                if (sort != null) {
                    users = parent.xdEntity.sortValues(users)
                }
                return users
            }
        }
    }

}
