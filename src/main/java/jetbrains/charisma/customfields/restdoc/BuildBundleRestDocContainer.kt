package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for build bundles.
 */
class BuildBundleRestDocContainer : GapDocContainer(BuildBundleRestDoc)
