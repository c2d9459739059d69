/*
 * Exposes the nullable bundle of BuildBundleCustomFieldDefaults as a standalone object that
 * delegates every KMutableProperty1 member, including get and set, to that property reference.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.complex.build.BuildBundle
import jetbrains.charisma.customfields.complex.build.BuildBundleCustomFieldDefaults
import kotlin.reflect.KMutableProperty1

internal object BuildBundleProperty : KMutableProperty1<BuildBundleCustomFieldDefaults, BuildBundle?> by BuildBundleCustomFieldDefaults::bundle
