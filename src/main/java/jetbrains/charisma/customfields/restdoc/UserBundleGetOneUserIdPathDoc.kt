/*
 * Wraps caller-supplied text as a lazy doc for the user id segment.
 */
package jetbrains.charisma.customfields.restdoc

internal val UserBundleGetOneUserIdPathDoc: (String) -> (() -> String) = { userIdDoc ->
    { userIdDoc }
}
