/*
 * Returns Ctrl plus the letter A, SelectAllBinding's untagged factory.
 */
package jetbrains.charisma.shortcuts

object SelectAllKeys: () -> KeyKt {
  override fun invoke(): KeyKt {
    return CTRL + "A"
  }
}
