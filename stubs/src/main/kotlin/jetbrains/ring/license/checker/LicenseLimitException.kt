// Stands in for the sign-in service's licence-limit exception: a change would exceed what the licence allows.
package jetbrains.ring.license.checker

class LicenseLimitException(message: String?) : RuntimeException(message)
