package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for bundles and their elements.
 */
class BundleRestDocContainer : GapDocContainer(BundleRestDoc())
