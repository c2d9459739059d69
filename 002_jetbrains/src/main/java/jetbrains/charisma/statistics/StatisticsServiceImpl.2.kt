package jetbrains.charisma.statistics

import jetbrains.youtrack.persistent.XdApplicationMetaData

import kotlinx.dnq.xdBooleanProp

/**
 * Stored on the application metadata entity; the private setter means only this file can change
 * it.
 */
var XdApplicationMetaData.allowStatisticsCollection: Boolean by xdBooleanProp()
    private set
