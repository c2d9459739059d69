/*
 * Binds the key stroke to CMD+V through Html5PasteMacKeys for Macintosh, then to CTRL+V through
 * Html5PasteKeys with no OS filter.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

object Html5PasteBinding : Function1<BaseKeyStroke, Unit> {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(os = UserOS.MACINTOSH, keyFactory = Html5PasteMacKeys)
    keyStroke.bind(keyFactory = Html5PasteKeys)
  }
}
