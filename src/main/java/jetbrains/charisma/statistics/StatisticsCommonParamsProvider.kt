/*
 * Supplies extra typed parameters for statistics. Each kind defaults to an empty map.
 */
package jetbrains.charisma.statistics

interface StatisticsCommonParamsProvider {
    fun getIntParams(): Map<String, Int> = emptyMap()
    fun getBoolParams(): Map<String, Boolean> = emptyMap()
    fun getStringParams(): Map<String, String> = emptyMap()
}
