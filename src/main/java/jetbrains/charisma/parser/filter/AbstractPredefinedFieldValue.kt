package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.parser.IField

/**
 * Base interface, which marks predefined values of fields.
 */
interface AbstractPredefinedFieldValue : PredefinedFieldValue {
    /**
     * Predefined values give no heavy-request message unless they override this.
     */
    override fun getHeavyRequestMessage(filterGroup: IField): String? = null
}
