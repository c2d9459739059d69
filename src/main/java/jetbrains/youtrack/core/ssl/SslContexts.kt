package jetbrains.youtrack.core.ssl

import kotlinx.dnq.query.asSequence
import java.security.KeyStore
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory

/**
 * A TLS context that presents this entry's key (none for no entry) and trusts the certificates of
 * the trust storage, or those the runtime trusts while the storage is empty.
 */
fun XdStorageEntry?.createSSLContext(): SSLContext {
    val keyManagers: Array<KeyManager>? = this?.let { entry ->
        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply {
            init(entry.toKeyStore(), entry.password?.toCharArray())
        }.keyManagers
    }
    return SSLContext.getInstance("TLS").apply { init(keyManagers, trustManagers(), null) }
}

private fun trustManagers(): Array<TrustManager>? {
    val trusted = KeyStore.getInstance(KEY_STORE_TYPE).apply { load(null, null) }
    XdTrustStorage.get().entries.asSequence().forEach { entry ->
        val store = entry.toKeyStore()
        store.aliases().asSequence().forEach { alias ->
            store.getCertificate(alias)?.let { trusted.setCertificateEntry("${entry.name}/$alias", it) }
        }
    }
    if (trusted.size() == 0) return null
    return TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }.trustManagers
}
