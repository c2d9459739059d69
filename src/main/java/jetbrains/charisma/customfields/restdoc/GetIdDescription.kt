/*
 * Returns the description string from its constructor, unchanged, each time it is invoked.
 */
package jetbrains.charisma.customfields.restdoc

internal class GetIdDescription(val cfIdDescription: String) : () -> String {
  override fun invoke(): String {
    return cfIdDescription
  }
}
