/*
 * Supplies the bundle ID description given at construction, unchanged, on each call.
 */
package jetbrains.charisma.customfields.restdoc

class DeleteBundleIdDescription(private val bundleIdDescription: String) : () -> String {
    override fun invoke(): String = bundleIdDescription
}
