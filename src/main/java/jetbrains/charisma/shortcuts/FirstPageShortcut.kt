/*
 * Binds FirstPageMacKey for UserOS.MACINTOSH first, then FirstPageKey with null OS and browser
 * arguments.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

internal object FirstPageShortcut : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(UserOS.MACINTOSH, null, FirstPageMacKey)
    keyStroke.bind(null, null, FirstPageKey)
  }
}
