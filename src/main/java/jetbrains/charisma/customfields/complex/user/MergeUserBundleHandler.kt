package jetbrains.charisma.customfields.complex.user

import jetbrains.charisma.customfields.persistence.fields.XdUsersBundle

/**
 * Moves what refers to a bundle of users over to the bundle it is merged into.
 */
interface MergeUserBundleHandler {
    fun handleBundleMerge(from: XdUsersBundle, to: XdUsersBundle)
}
