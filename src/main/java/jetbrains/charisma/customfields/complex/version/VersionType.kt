package jetbrains.charisma.customfields.complex.version

import jetbrains.charisma.customfields.complex.common.BundleTypeProvider
import jetbrains.charisma.customfields.complex.common.parser.archivedGroupValueTreeKey
import jetbrains.charisma.customfields.parser.emptyCustomFieldTreeKey
import jetbrains.charisma.customfields.parser.openRangeTreeKey
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersionsBundle
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.parser.api.PrefixIterableKey

/**
 * The version field types: versions are words of the query language under the version tree key,
 * and their groups (released, unreleased) under the version group tree key.
 */
interface VersionType : BundleTypeProvider<XdProjectVersion> {
    override fun getTreeKeys(): Iterable<PrefixIterableKey<*>> = listOf(
            emptyCustomFieldTreeKey,
            openRangeTreeKey,
            getKey(),
            versionGroupTreeKey,
            archivedGroupValueTreeKey
    )

    override fun getKey(): VersionTreeKey = ServiceLocator.getBean("versionTreeKey") as VersionTreeKey

    override fun createBundle(name: String): XdProjectVersionsBundle = XdProjectVersionsBundle.new { this.name = name }
}
