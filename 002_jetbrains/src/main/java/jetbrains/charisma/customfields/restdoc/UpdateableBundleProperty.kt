package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.Bundle

/**
 * Exposes Bundle.isUpdateable to the doc model as an untyped value.
 */
internal object UpdateableBundleProperty : (Bundle) -> Any? {
    override fun invoke(bundle: Bundle): Any? {
        return bundle.isUpdateable
    }
}
