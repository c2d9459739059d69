/*
 * Holds a reference to OwnedProjectCustomField's mutable bundle property, so callers can read or
 * assign it reflectively.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.ownedField.OwnedProjectCustomField
import jetbrains.charisma.customfields.rest.Bundle

val ProjectFieldRestDocOwnedBundle: kotlin.reflect.KMutableProperty1<OwnedProjectCustomField, out Bundle?> =
    OwnedProjectCustomField::bundle
