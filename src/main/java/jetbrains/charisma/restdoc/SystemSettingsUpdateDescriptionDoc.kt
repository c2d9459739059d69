/*
 * Returns a fixed description for changing the system settings and does not use the builder
 * argument.
 */
package jetbrains.charisma.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object SystemSettingsUpdateDescriptionDoc : (GapDocStringBuilder) -> Any? {
  override fun invoke(doc: GapDocStringBuilder): Any? {
    return "Change the System settings of your YouTrack service."
  }
}
