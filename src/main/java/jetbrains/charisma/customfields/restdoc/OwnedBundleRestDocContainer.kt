package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for bundles of owned values.
 */
class OwnedBundleRestDocContainer : GapDocContainer(OwnedBundleRestDoc)
