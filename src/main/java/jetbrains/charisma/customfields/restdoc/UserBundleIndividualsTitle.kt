/*
 * Supplies the fixed title of the individual users resource.
 */
package jetbrains.charisma.customfields.restdoc

internal val UserBundleIndividualsTitle: () -> String = {
    "Individual Users in the Bundle"
}
