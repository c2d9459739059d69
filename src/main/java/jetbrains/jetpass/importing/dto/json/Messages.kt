package jetbrains.jetpass.importing.dto.json

enum class MessageType {
    ERROR, WARNING, INFO
}

class MessageJSON {
    var type: MessageType? = null
    var value: String? = null
}

/**
 * The outcome of importing one item: its id, and what went wrong or is worth a note.
 */
class ItemJSON {
    var id: String? = null
    var message: MessageJSON? = null
}

/**
 * One entry per imported item, in the order given.
 */
class ImportReportJSON {
    var items: List<ItemJSON>? = null
}
