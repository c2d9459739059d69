/*
 * When one user bundle is merged into another, this moves every user custom field defaults record
 * from the source bundle to the target.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import org.springframework.stereotype.Component

@Component
class DefaultsMergeUserBundleHandler : MergeUserBundleHandler {
    override fun handleBundleMerge(from: XdUsersBundle, to: XdUsersBundle) {
        // Every matching record is changed, so the source bundle is left with none.
        XdUserCustomFieldDefaults.filter { eq(it.bundle, from) }.asSequence().forEach {
            it.bundle = to
        }
    }
}
