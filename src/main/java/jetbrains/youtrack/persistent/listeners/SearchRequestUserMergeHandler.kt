/*
 * Moves one user's saved queries into another user's search request when the users are merged. On
 * deletion it first deletes the user's non-shared queries, then merges the rest into the
 * deleted-user record. Name clashes are settled by comparing the query text.
 */
package jetbrains.youtrack.persistent.listeners

import jetbrains.youtrack.api.user.UserMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.query.asIterable
import jetbrains.youtrack.persistent.XdDeletedUser
import jetbrains.youtrack.persistent.XdSavedQuery
import jetbrains.youtrack.persistent.filterNotShared
import jetbrains.youtrack.persistent.searchRequest
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.first
import kotlinx.dnq.query.query
import org.springframework.stereotype.Component

@Component
class SearchRequestUserMergeHandler : UserMergeHandler {
    override fun userMerged(from: XdUser, into: XdUser) {
        @Suppress("NAME_SHADOWING")
        val into = if (into.isGuest) XdDeletedUser.get() else into
        // Nothing moves if either user has no search request.
        into.searchRequest?.let { destRequest ->
            val destQueryNames = destRequest.savedQueries.asIterable().map { it.name }.toSet()
            from.searchRequest?.savedQueries?.asSequence()?.forEach { savedQuery ->
                if (savedQuery.name in destQueryNames) {
                    val existingQuery = destRequest.savedQueries.query(XdSavedQuery::name eq savedQuery.name).first()
                    // A query with identical text and no custom order stays where it is. Otherwise
                    // it is moved and renamed, so 'Bugs' from login alice becomes
                    // 'Bugs_from_alice'.
                    if (existingQuery.query != savedQuery.query || savedQuery.hasCustomOrder) {
                        destRequest.savedQueries.add(savedQuery)
                        savedQuery.name = "${savedQuery.name}_from_${from.login}"
                    } else {
                        // there is no need to do anything with such query
                    }
                } else {
                    destRequest.savedQueries.add(savedQuery)
                }
            }
        }
    }

    override fun userDeleted(deleted: XdUser, successor: XdUser) {
        deleted.searchRequest?.savedQueries?.filterNotShared()?.asSequence()?.forEach {
            it.delete()
        }
        this.userMerged(deleted, XdDeletedUser.get())
    }

    override val priority: Int
        get() = 10000
}
