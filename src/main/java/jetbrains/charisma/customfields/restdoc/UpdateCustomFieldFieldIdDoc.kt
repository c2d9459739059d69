/*
 * Returns the description given at construction, unchanged, each time it is invoked.
 */
package jetbrains.charisma.customfields.restdoc

internal class UpdateCustomFieldFieldIdDoc(private val fieldIdDescription: String) : Function0<String> {
    override fun invoke() = fieldIdDescription
}
