/*
 * Formats byte counts, fractions and file sizes into localized strings, passing precomputed
 * integer parts to localizer message keys. All arithmetic is integer division, so values are
 * truncated except where fractions are rounded first.
 */
package jetbrains.charisma.maintenance

import jetbrains.youtrack.core.l10n.localizer

import kotlin.math.roundToInt

object MaintenanceUtil {

    fun formatMemorySize(bytes: Long): String {
        val oneMB = 0x100000
        // The second argument is the first decimal digit of the remainder: 1,572,864 bytes give 1
        // MB and 524,288*10/1,048,576 = 5.
        return formatMB(bytes / oneMB, (bytes % oneMB) * 10 / oneMB)
    }

    fun formatDiskSpace(bytes: Long): String {
        val mb = bytes shr 20
        val oneMb = 0x100000L
        // Above 1023 MB it switches to GB with one truncated decimal: 1536 MB gives 1 and
        // 512*10/1024 = 5.
        return if (mb > 1023) localizer.localizedMsg("MaintenanceUtil.{0}_{1}_GB", mb / 1024, (mb % 1024) * 10 / 1024) else formatMB(mb, bytes % oneMb * 10 / oneMb)
    }

    fun formatMB(mb: Long, kb: Long): String {
        return localizer.localizedMsg("MaintenanceUtil.{0}_{1}_MB", mb, kb)
    }

    fun formatFraction(fraction: Double): String {
        // Rounds to hundredths and splits the digits: 0.256 becomes 26, giving 0, 2 and 6.
        val l = (fraction * 100).roundToInt()
        return localizer.localizedMsg("MaintenanceUtil.{0}_{1}{2}", l / 100, (l / 10) % 10, l % 10)
    }

    fun formatFraction(fraction: Float): String {
        return formatFraction(fraction.toDouble())
    }

    fun formatFractionInPercents(fraction: Double): String {
        // Rounds to hundredths of a percent: 0.5678 becomes 5678, giving 56, 7 and 8.
        val l = (fraction * 10000.0).roundToInt()
        return localizer.localizedMsg("MaintenanceUtil.{0}_{1}{2}%", l / 100, (l / 10) % 10, l % 10)
    }

    fun formatFractionInPercents(fraction: Float): String {
        return formatFractionInPercents(fraction.toDouble())
    }

    fun formatFileSize(size: Long): String {
        // Sizes are truncated to whole units, so 1536 bytes show as 1 KB, and negative sizes fall
        // into the bytes branch.
        return if (size < 1024) {
            localizer.localizedMsg("MaintenanceUtil._{0}_B", size)
        } else if (1024 <= size && size < 1024 * 1024) {
            localizer.localizedMsg("MaintenanceUtil._{0}_KB", size / 1024)
        } else {
            localizer.localizedMsg("MaintenanceUtil._{0}_MB", size / (1024 * 1024))
        }
    }

    fun formatFileSizeNoParenthesis(size: Long): String {
        // Same thresholds as formatFileSize, using different message keys.
        return if (size < 1024) {
            localizer.localizedMsg("MaintenanceUtil.{0}_B", size)
        } else if (1024 <= size && size < 1024 * 1024) {
            localizer.localizedMsg("MaintenanceUtil.{0}_KB", size / 1024)
        } else {
            localizer.localizedMsg("MaintenanceUtil.{0}_MB", size / (1024 * 1024))
        }
    }
}
