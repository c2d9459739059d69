/*
 * Passes invalidation and recalculation waits on to every SecurityCache bean Spring injects.
 * Invalidation runs over all caches inside one transaction. Waiting runs outside it, one cache at
 * a time in list order.
 */
package jetbrains.youtrack.security

import jetbrains.youtrack.core.annotations.LocalScoped
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.security.SecurityCache

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@LocalScoped
@Component("securityCacheContainer")
public open class SecurityCacheContainer {

  /**
   * Spring fills this after construction; using either method before then throws, because the
   * lateinit list is still unset.
   */
  @Autowired
  lateinit public var caches: List<SecurityCache>

  public fun invalidate() {
    transactional { caches.forEach { it.invalidate() } }
  }

  public fun waitForPermissionCacheRecalculation() {
    caches.forEach { it.waitForPermissionCacheRecalculation() }
  }
}
