package jetbrains.youtrack.license

/**
 * Receives the license snapshots from before and after a change in generation time. handle is
 * called only when isActive returns true at that moment.
 */
interface LicenseParamsChangeListener {

    fun isActive(): Boolean

    fun handle(old: CharismaLicenseCheckerContainer.LicenseParamsShort, current: CharismaLicenseCheckerContainer.LicenseParamsShort)
}
