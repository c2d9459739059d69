package jetbrains.jetpass.auth.module.api;

/**
 * Settings of an authentication module that checks passwords with an outside server.
 */
public class ExternalPasswordAuthModuleImpl {
}
