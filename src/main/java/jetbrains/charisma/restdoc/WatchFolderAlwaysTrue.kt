/*
 * A constant supplier that returns true on every call.
 */
package jetbrains.charisma.restdoc

object WatchFolderAlwaysTrue : Function0<Boolean> {
  override fun invoke(): Boolean {
    return true
  }
}
