package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

object LastPageBinding : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    // Macintosh gets CMD+SHIFT+RIGHT; the unfiltered registration supplies CTRL+SHIFT+RIGHT.
    keyStroke.bind(os = UserOS.MACINTOSH, keyFactory = LastPageMacKeys)
    keyStroke.bind(keyFactory = LastPageKeys)
  }
}
