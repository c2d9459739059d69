/*
 * Makes two bind calls: NextPageShiftKey with os set to UserOS.MACINTOSH, then NextPageKey with no
 * os argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

internal object NextPageBinding : (BaseKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: BaseKeyStroke) {
    newKeyStroke.bind(os = UserOS.MACINTOSH, keyFactory = NextPageShiftKey)
    newKeyStroke.bind(keyFactory = NextPageKey)
  }
}
