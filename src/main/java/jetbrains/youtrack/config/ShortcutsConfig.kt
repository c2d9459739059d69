package jetbrains.youtrack.config

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.shortcuts.Shortcuts
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.mps.webr.htmlComponent.runtime.IKeyStrokeMapping
import jetbrains.mps.webr.runtime.util.UserAgentUtil
import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.mps.webr.runtime.util.UserOS
import jetbrains.youtrack.gaprest.util.SingletonEntity

// Returns the first mapping applicable to the given browser and OS
fun List<IKeyStrokeMapping>.firstApplicable(browser : UserBrowser = UserAgentUtil.getUserBrowser(),
                                            os : UserOS = UserAgentUtil.getUserOS()) = first { it.isApplicable(os, browser) }

/**
 * The keyboard shortcuts in force: the keymap's title and its shortcuts.
 */
class ShortcutsConfig(@JsonIgnore private val current: Shortcuts? = null) : SingletonEntity() {
    val title: String? by readOnlyDelegate { current?.title }

    val shortcuts: List<Any> by readOnlyDelegate { current?.shortcuts ?: emptyList() }

    override fun canAccess() = true
}
