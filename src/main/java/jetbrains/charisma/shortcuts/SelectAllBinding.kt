/*
 * Gives keyStroke two factories: SelectAllMacKeys tagged with UserOS.MACINTOSH, and SelectAllKeys
 * without an OS argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

object SelectAllBinding: (BaseKeyStroke) -> Unit {
  override fun invoke(keyStroke: BaseKeyStroke) {
    keyStroke.bind(UserOS.MACINTOSH) { SelectAllMacKeys() }
    keyStroke.bind { SelectAllKeys() }
  }
}
