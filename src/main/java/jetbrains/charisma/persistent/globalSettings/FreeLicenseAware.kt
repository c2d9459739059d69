/*
 * Exposes a read-only flag telling whether a free license applies.
 */
package jetbrains.charisma.persistent.globalSettings

interface FreeLicenseAware {
    val isFreeLicense: Boolean
}
