package jetbrains.jetpass.oauth2.rest.security

import jetbrains.jetpass.api.Service
import jetbrains.jetpass.api.authority.AuthorityHolder

/**
 * Who a request acts for: the service (client) that got the token, and the user it got it for,
 * or the service itself.
 */
class SecurityContext(val clientService: Service, val authorityHolder: AuthorityHolder?)
