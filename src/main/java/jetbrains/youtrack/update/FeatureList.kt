/*
 * Chooses which injected Feature beans a user is shown. Both public methods go through
 * getFeatures. Guests get null, users lacking both ADMIN_READ_APP and READ_PROJECT lose ADMIN-type
 * entries, and an optional predicate narrows the rest.
 */
package jetbrains.youtrack.update

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component("featureList")
class FeatureList {
    @Autowired
    lateinit var features: List<Feature>

    fun getAllFeaturesSorted(user: XdUser): Iterable<Feature>? {
        return getFeatures(user, null, true)
    }

    fun getUnseenFeatures(user: XdUser): Iterable<Feature>? {
        return getFeatures(user, { feature -> feature.isUnseen(user) }, false)
    }

    private fun getFeatures(user: XdUser, filterPredicate: ((Feature) -> Boolean)?, sorted: Boolean): Iterable<Feature>? {
        if (user.isGuest) {
            return null
        }

        val displayedFeatures = features.run {
            // Either permission alone is enough to keep ADMIN entries.
            if (hasReadProjectPermissions(user)) this else filter { it.type != FeatureType.ADMIN }
        }.run {
            filterPredicate?.let { this.filter(it) } ?: this
        }.sortedBy {
            it.order
        }

        // sortedByDescending is also stable, so order breaks release-date ties. A null releaseDate
        // compares as smallest and lands last. Entries that all have order 0 come out newest
        // release first.
        return if (sorted) {
            displayedFeatures.sortedByDescending {
                it.releaseDate
            }
        } else {
            displayedFeatures
        }
    }

    private fun hasReadProjectPermissions(user: XdUser): Boolean {
        return user.hasPermission(Permission.ADMIN_READ_APP) ||
                user.hasPermission(Permission.READ_PROJECT)
    }
}
