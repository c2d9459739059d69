/*
 * Wraps a fixed bundle ID description string as a no-argument supplier.
 */
package jetbrains.charisma.customfields.restdoc

class BundleIdDescription(private val bundleIdDescription: String) : () -> String {
    override fun invoke(): String = bundleIdDescription
}
