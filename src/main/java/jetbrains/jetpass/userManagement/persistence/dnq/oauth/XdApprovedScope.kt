/*
 * Keeps at most one approval for each user and client pair and grows its scope over time.
 * createOrUpdate finds or makes that approval and adds the given services; it never removes any.
 * The scoped find succeeds only when every requested service is already approved. For example,
 * with {A, B} approved, a request for {A} finds the approval but {A, C} gives null. An empty
 * request finds the approval whenever one exists.
 */
package jetbrains.jetpass.userManagement.persistence.dnq.oauth

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.userManagement.persistence.dnq.XdService
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.and
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1

/**
 * The services a user allowed a client to access on their behalf.
 */
class XdApprovedScope(entity: Entity) : XdEntity(entity) {
    /**
     * Deleting the user or the client deletes the approval.
     */
    var user: XdUser by xdLink1(XdUser, onTargetDelete = OnDeletePolicy.CASCADE)
    var client: XdService by xdLink1(XdService, onTargetDelete = OnDeletePolicy.CASCADE)
    /**
     * Deleting a service only removes it from the scope.
     */
    val scope by xdLink0_N(XdService, onTargetDelete = OnDeletePolicy.CLEAR)

    companion object : XdNaturalEntityType<XdApprovedScope>() {
        // Matches on both user and client and takes the first result.
        private fun find(user: XdUser, client: XdService) = query((XdApprovedScope::user eq user) and (XdApprovedScope::client eq client)).firstOrNull()

        fun createOrUpdate(client: XdService, user: XdUser, scope: Sequence<XdService>) {
            // Made only when the pair has no approval yet; otherwise the existing one is extended.
            val approved = find(user, client) ?: new {
                this.user = user
                this.client = client
            }
            // Adds to the services already approved; nothing is taken away.
            approved.scope.addAll(scope)
        }

        /**
         * The approval that covers all of [scope], if the user gave one.
         */
        fun find(user: XdUser, client: XdService, scope: Sequence<XdService>): XdApprovedScope? =
                find(user, client)?.takeIf { approved -> scope.all { it in approved.scope } }
    }
}
