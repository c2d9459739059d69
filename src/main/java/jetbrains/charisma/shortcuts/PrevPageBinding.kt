/*
 * Gives keyStroke two factories: PrevPageMacKeys tagged with UserOS.MACINTOSH, and PrevPageKeys
 * without an OS argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

object PrevPageBinding: (BaseKeyStroke) -> Unit {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(UserOS.MACINTOSH) { PrevPageMacKeys() }
    keyStroke.bind { PrevPageKeys() }
  }
}
