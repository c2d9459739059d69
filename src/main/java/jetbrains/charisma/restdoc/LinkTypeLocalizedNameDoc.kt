/*
 * Returns constant text saying the value is present and updatable only for predefined link types
 * in localized installations; the receiver is ignored.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val LinkTypeLocalizedNameDoc : GapDocStringBuilder.() -> String = { "The localized name of the issue link type. It is present and can be updated only for predefined issue link types in localized YouTrack installations." }
