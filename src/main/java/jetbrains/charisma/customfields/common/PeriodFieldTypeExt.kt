package jetbrains.charisma.customfields.common

/**
 * The period field type as the bean "periodFieldType" offers it beyond a simple field type.
 */
interface PeriodFieldTypeExt
