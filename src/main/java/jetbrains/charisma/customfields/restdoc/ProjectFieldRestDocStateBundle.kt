/*
 * Holds a reference to StateProjectCustomField's mutable bundle property, so callers can get or
 * set it reflectively.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.state.StateProjectCustomField
import jetbrains.charisma.customfields.rest.Bundle

val ProjectFieldRestDocStateBundle: kotlin.reflect.KMutableProperty1<StateProjectCustomField, out Bundle?> =
    StateProjectCustomField::bundle
