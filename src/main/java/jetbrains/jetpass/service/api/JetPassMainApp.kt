package jetbrains.jetpass.service.api

import org.springframework.stereotype.Component

/**
 * The sign-in server's own settings.
 */
@Component("jetPass")
class JetPassMainApp {
    /**
     * The id of the service that stands for the sign-in server itself; it is made on a fresh
     * database and serves requests that name no other service.
     */
    var defaultServiceID: String = "default"

    /**
     * Whether imports leave the changes they make out of the audit.
     */
    var isImportAuditDisabled: Boolean = false

    val auth = Auth()

    class Auth {
        var isBasicAuthDisabled: Boolean = false
    }
}
