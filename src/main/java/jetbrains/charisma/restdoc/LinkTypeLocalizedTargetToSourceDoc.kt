/*
 * Returns constant text saying the localized inward name is present and updatable only for
 * predefined types in localized installations, ignoring the builder.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val LinkTypeLocalizedTargetToSourceDoc : GapDocStringBuilder.() -> String = { "The localized inward name of the issue link type. It is present and can be updated only for the predefined issue link types in localized YouTrack installations." }
