/*
 * Returns true on every call, marking this documentation as enabled.
 */
package jetbrains.charisma.customfields.restdoc

public val UserBundleRestDocEnabled: () -> Boolean = { true }
