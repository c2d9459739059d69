package jetbrains.jetpass.oauth2.rest.security

import com.intellij.hub.auth.PublicKeySource
import java.security.PublicKey
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdKey

/**
 * The stored DSA keys that sign access tokens, by version.
 */
object DefaultDSAPublicKeySource : PublicKeySource {
    override fun getPublicKey(version: Long): PublicKey? = legacyTransactional { XdKey.find("DSA", version)?.publicKey }
}
