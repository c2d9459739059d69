/*
 * Binds MyWatchFolderKey in a single bind call, passing no os argument.
 */
package jetbrains.charisma.shortcuts

internal object MyWatchFolderBinding : (BaseKeyStroke) -> Unit {
  override fun invoke(newKeyStroke: BaseKeyStroke) {
    newKeyStroke.bind(keyFactory = MyWatchFolderKey)
  }
}
