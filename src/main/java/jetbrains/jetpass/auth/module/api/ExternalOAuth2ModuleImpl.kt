package jetbrains.jetpass.auth.module.api

/**
 * Settings of an authentication module that signs users in through an outside OAuth 2.0 provider.
 */
open class ExternalOAuth2ModuleImpl
