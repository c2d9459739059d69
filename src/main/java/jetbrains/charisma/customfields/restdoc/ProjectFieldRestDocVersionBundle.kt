/*
 * Holds a reference to VersionProjectCustomField's mutable bundle property, so callers can get or
 * set it reflectively.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.version.VersionProjectCustomField
import jetbrains.charisma.customfields.rest.Bundle

val ProjectFieldRestDocVersionBundle: kotlin.reflect.KMutableProperty1<VersionProjectCustomField, out Bundle?> =
    VersionProjectCustomField::bundle
