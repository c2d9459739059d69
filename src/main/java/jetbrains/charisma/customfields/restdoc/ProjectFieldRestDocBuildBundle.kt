/*
 * Holds a reference to BuildProjectCustomField's mutable bundle property, so callers can get or
 * set it reflectively.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildProjectCustomField
import jetbrains.charisma.customfields.rest.Bundle

val ProjectFieldRestDocBuildBundle: kotlin.reflect.KMutableProperty1<BuildProjectCustomField, out Bundle?> =
    BuildProjectCustomField::bundle
