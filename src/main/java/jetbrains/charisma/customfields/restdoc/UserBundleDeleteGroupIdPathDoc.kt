/*
 * Wraps caller-supplied text as a lazy doc for the group id segment.
 */
package jetbrains.charisma.customfields.restdoc

internal val UserBundleDeleteGroupIdPathDoc: (String) -> (() -> String) = { groupIdDoc ->
    { groupIdDoc }
}
