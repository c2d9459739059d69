/*
 * Returns Ctrl plus the left arrow, the untagged factory in PrevPageBinding.
 */
package jetbrains.charisma.shortcuts

object PrevPageKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + KeyList.LEFT
  }
}
