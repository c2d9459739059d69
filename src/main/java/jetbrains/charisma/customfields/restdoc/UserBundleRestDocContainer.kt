package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for user bundles.
 */
class UserBundleRestDocContainer : GapDocContainer(UserBundleRestDocContent)
