/*
 * Same as FirstPageKey but starts from CMD instead of CTRL, for the Mac binding.
 */
package jetbrains.charisma.shortcuts

internal object FirstPageMacKey : Function0<KeyKt> {
  override fun invoke(): KeyKt {
    return CMD.plus(SHIFT).plus(KeyList.LEFT)
  }
}
