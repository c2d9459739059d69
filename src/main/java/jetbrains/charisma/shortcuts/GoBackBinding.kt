/*
 * Binds the key stroke twice: first to GoBackMacKeys for Macintosh only, then to GoBackKeys with
 * no OS filter.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

object GoBackBinding : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(os = UserOS.MACINTOSH, keyFactory = GoBackMacKeys)
    keyStroke.bind(keyFactory = GoBackKeys)
  }
}
