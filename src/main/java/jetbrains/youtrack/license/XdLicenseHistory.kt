/*
 * Records which pairs of application version and license have been seen, and reports whether the
 * current pair is already recorded. Both public methods read the same two values,
 * centralManager.appicationVersion and xdApplicationMetaData.license, and match them through
 * getLicense. That makes update the writer and isUpdateAfterLicenseExpirationAllowed the reader of
 * the same rows.
 */
package jetbrains.youtrack.license

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.config.centralManager
import jetbrains.youtrack.core.legacy.LegacyStoreContainer
import jetbrains.youtrack.core.legacy.transactional
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.xdStringProp

class XdLicenseHistory(entity: Entity) : XdEntity(entity) {
  companion object : XdNaturalEntityType<XdLicenseHistory>("LicenseHistory", LegacyStoreContainer) {
    fun isUpdateAfterLicenseExpirationAllowed(): Boolean {
      val version = centralManager.appicationVersion
      val license = xdApplicationMetaData.license

      // True only when a stored row matches both the current version and the current license
      // exactly.
      return getLicense(version, license).isNotEmpty()
    }

    private fun getLicense(version: String, license: String?): XdQuery<XdLicenseHistory> {
      return query(
        (XdLicenseHistory::version eq version) and
        (XdLicenseHistory::license eq license)
      )
    }

    fun update() {
      transactional {
        val version = centralManager.appicationVersion
        val license = xdApplicationMetaData.license

        // findOrNew reuses a matching row when one exists, so repeated update calls for an
        // unchanged pair do not add duplicate rows.
        findOrNew(getLicense(version, license)) {
          this.version = version
          this.license = license
        }
      }
    }
  }

  private var version by xdStringProp()
  private var license by xdStringProp()
}
