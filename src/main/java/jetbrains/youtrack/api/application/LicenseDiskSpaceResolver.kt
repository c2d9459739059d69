package jetbrains.youtrack.api.application

import jetbrains.charisma.main.LicenseDiskSpaceTweaker
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Turns the disk space a licence grants (in MB) into the limit in force: the licence's figure, or
 * what the [LicenseDiskSpaceTweaker] bean makes of it when there is one.
 */
@Component("licenseDiskSpaceResolver")
class LicenseDiskSpaceResolver {
    @Autowired(required = false)
    var tweaker: LicenseDiskSpaceTweaker? = null

    fun resolveLicenseDiskSpace(diskSpaceFromLicense: Int): Int =
            tweaker?.tweakDiskSpace(diskSpaceFromLicense) ?: diskSpaceFromLicense
}
