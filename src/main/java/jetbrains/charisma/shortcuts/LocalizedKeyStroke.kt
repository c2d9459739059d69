/*
 * A keystroke whose description is looked up from the localizer by localizationId on each read.
 */
package jetbrains.charisma.shortcuts

import jetbrains.youtrack.core.l10n.localizer

class LocalizedKeyStroke(name: String, val localizationId: String) : BaseKeyStroke(name) {
    override val description: String
        get() = localizer.localizedMsg(localizationId)
}
