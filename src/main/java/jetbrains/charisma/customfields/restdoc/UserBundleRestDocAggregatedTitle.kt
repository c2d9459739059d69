/*
 * Supplies the fixed title text for the aggregated users resource of a bundle.
 */
package jetbrains.charisma.customfields.restdoc

public val UserBundleRestDocAggregatedTitle: () -> String = {
    "Aggregated Users in the Bundle"
}
