/*
 * Exposes a bundle's updateable flag as a property object that delegates every member to
 * Bundle::isUpdateable except invoke.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.Bundle
import kotlin.reflect.KProperty1

internal object UpdateableBundleProperty : KProperty1<Bundle, Any?> by Bundle::isUpdateable {
    /**
     * Reads the flag straight from the given bundle.
     */
    override fun invoke(bundle: Bundle): Any? {
        return bundle.isUpdateable
    }
}
