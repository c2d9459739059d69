package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for version bundles.
 */
class VersionBundleRestDocContainer : GapDocContainer(VersionBundleRestDoc)
