/*
 * Makes two bind calls: NewSubtaskKey with os set to UserOS.MACINTOSH, then NewSubtaskInsertKey
 * with no os argument.
 */
package jetbrains.charisma.shortcuts

import jetbrains.mps.webr.runtime.util.UserOS

internal object NewSubtaskBinding : (BaseKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: BaseKeyStroke) {
    newKeyStroke.bind(os = UserOS.MACINTOSH, keyFactory = NewSubtaskKey)
    newKeyStroke.bind(keyFactory = NewSubtaskInsertKey)
  }
}
