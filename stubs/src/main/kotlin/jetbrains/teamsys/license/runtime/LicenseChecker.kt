// Stands in for the maker's licence-key decoder; it accepts no key, so every licence check fails.
package jetbrains.teamsys.license.runtime

import java.math.BigInteger
import java.security.GeneralSecurityException

class InvalidLicenseException(message: String?, val isUserNameInvalid: Boolean = false) : GeneralSecurityException(message)

/**
 * Would decode the fields of a licence key; this stand-in knows no key format, so construction
 * throws [InvalidLicenseException] for every user name and key.
 */
abstract class LicenseChecker(username: String, key: BigInteger, modulus: BigInteger) {
    init {
        throw InvalidLicenseException("License key is not accepted")
    }

    val generationTime: Long get() = throw InvalidLicenseException("License key is not accepted")
    val expirationTime: Long get() = throw InvalidLicenseException("License key is not accepted")
    val productType: Int get() = throw InvalidLicenseException("License key is not accepted")
    val productMinorVersion: Int get() = throw InvalidLicenseException("License key is not accepted")
    val licenseType: Int get() = throw InvalidLicenseException("License key is not accepted")

    protected fun getValue(bits: Int): Long = throw InvalidLicenseException("License key is not accepted")
}
