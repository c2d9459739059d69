/*
 * Hook that takes the license's disk space and returns an adjusted value.
 */
package jetbrains.charisma.main

interface LicenseDiskSpaceTweaker {
    fun tweakDiskSpace(diskSpaceFromLicense: Int): Int
}
