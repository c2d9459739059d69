/*
 * Holds one announcement entry: token, description, release date in epoch millis, type, product
 * and display order. The order defaults to Int.MAX_VALUE, so entries that never set it sort last.
 * Seen state lives on the user's profile, and the entry passes itself to it.
 */
package jetbrains.youtrack.update

import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.profile

import mu.KLogging

class Feature {
    var releaseDate: Long? = null
    private var _product: String? = null

    var token: String? = null
    var description: String? = null
    var type: FeatureType? = FeatureType.COMMON
    var order: Int = Int.MAX_VALUE
    var product: String
        get() {
            // An unset product yields a localized placeholder rather than null.
            return _product ?: localizer.localizedMsg("Feature.Unknown_product")
        }
        set(value) {
            _product = value
        }

    fun isUnseen(u: XdUser) = u.profile.isUnseen(this)

    fun saveAsSeen(u: XdUser) {
        u.profile.saveAsSeen(this)
    }

    companion object : KLogging() {
        const val DELIMITER = "|"
    }
}
