package jetbrains.charisma.main.config

import jetbrains.jetpass.service.bean.Admin
import jetbrains.jetpass.service.bean.BridgeJUL2SLF4J
import jetbrains.jetpass.service.bean.DumbServiceLocator
import jetbrains.jetpass.service.bean.HubRoles
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

/**
 * Beans of the sign-in server that the program's start sets up.
 */
@Configuration
open class SignInConfiguration {
    /**
     * The sign-in server's administrator, a system administrator, from the settings (system
     * properties) `admin.login` (default "admin"), `admin.password`, `admin.name`, `admin.email`
     * and `admin.restore`. It is made on a database with no users, when a password is set; with
     * `admin.restore=true`, it is reset on every start.
     */
    @Bean("admin")
    open fun admin() = Admin(System.getProperty("admin.name", "Administrator"), System.getProperty("admin.login", "admin"),
            System.getProperty("admin.password") ?: "").apply {
        skip = System.getProperty("admin.password") == null
        restore = !skip && java.lang.Boolean.getBoolean("admin.restore")
        email = System.getProperty("admin.email")
        roles = listOf(HubRoles.systemAdminRole)
    }

    /**
     * Sends what the libraries log through java.util.logging to the program's log.
     */
    @Bean("bridgeJUL2SLF4J", initMethod = "install")
    open fun bridgeJUL2SLF4J() = BridgeJUL2SLF4J

    /**
     * A service locator that looks beans up in this context.
     */
    @Bean("dumbServiceLocator")
    open fun dumbServiceLocator() = DumbServiceLocator
}
