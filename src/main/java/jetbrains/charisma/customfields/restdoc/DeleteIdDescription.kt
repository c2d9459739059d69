/*
 * Returns, on every call, the description string given to its constructor.
 */
package jetbrains.charisma.customfields.restdoc

internal class DeleteIdDescription(val cfIdDescription: String) : () -> String {
  override fun invoke(): String {
    return cfIdDescription
  }
}
