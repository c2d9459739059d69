/*
 * Declares the OAuth2 server's Spring beans: a frontend URL provider, one-time stores for approval
 * actions, auth errors and authorization codes, and a concurrent string-keyed map of item
 * containers. Each bean method builds a new, empty instance. The approval store, the error store
 * and the map also carry LocalScope; the URL provider and the code delegate do not.
 */
package jetbrains.jetpass.oauth2.server

import com.intellij.hub.core.Error
import java.util.concurrent.ConcurrentHashMap
import jetbrains.jetpass.core.store.OneTimeStore
import jetbrains.jetpass.service.api.FrontendURLProvider
import jetbrains.jetpass.spring.LocalScope
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

@Configuration
open class SpringBeansConfiguration {
    /**
     * The bean's declared type is the FrontendURLProvider interface, so injection by type sees
     * that interface, not OAuthURLProvider.
     */
    @Bean
    open fun urlProvider() : FrontendURLProvider =  OAuthURLProvider()

    @Bean
    @LocalScope
    open fun approvalStore(): OneTimeStore<ApproveAction> = OneTimeStore()

    @Bean
    @LocalScope
    open fun authErrorsStore(): OneTimeStore<Error> = OneTimeStore()

    @Bean
    open fun authorizationCodeStoreDelegate(): OneTimeStore<AuthorizationCode> = OneTimeStore()

    /**
     * This is a plain concurrent map of ItemContainer keyed by string, kept separate from the
     * delegate store above.
     */
    @Bean
    @LocalScope
    open fun authorizationCodeStore(): ConcurrentHashMap<String, OneTimeStore.ItemContainer> = ConcurrentHashMap()

}
