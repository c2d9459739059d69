/*
 * When one user bundle is merged into another, every project user field bound to the source bundle
 * is switched to the target bundle; fields on other bundles are left as they are.
 */
package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.XdUserProjectCustomField
import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter

import org.springframework.stereotype.Component

@Component
class ProjectFieldMergeUserBundleHandler : MergeUserBundleHandler {
    override fun handleBundleMerge(from: XdUsersBundle, to: XdUsersBundle) {
        XdUserProjectCustomField
                .filter { it.bundle eq from }
                .asSequence()
                .forEach { it.bundle = to }
    }
}
