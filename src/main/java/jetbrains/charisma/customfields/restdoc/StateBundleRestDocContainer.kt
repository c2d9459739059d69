package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

/**
 * Documentation container for state bundles.
 */
class StateBundleRestDocContainer : GapDocContainer(StateBundleRestDoc())
