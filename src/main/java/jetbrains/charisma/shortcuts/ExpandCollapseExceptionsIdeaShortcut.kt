/*
 * Registers four bindings on one key stroke, in this order: a Mac key, a Linux key, a Firefox key,
 * then a key with neither OS nor browser given.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserBrowser
import jetbrains.mps.webr.runtime.util.UserOS

internal object ExpandCollapseExceptionsIdeaShortcut : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(UserOS.MACINTOSH, null, ExpandCollapseExceptionsIdeaMacKey)
    keyStroke.bind(UserOS.LINUX, null, ExpandCollapseExceptionsIdeaLinuxKey)
    keyStroke.bind(null, UserBrowser.FIREFOX, ExpandCollapseExceptionsIdeaFirefoxKey)
    keyStroke.bind(null, null, ExpandCollapseExceptionsIdeaDefaultKey)
  }
}
