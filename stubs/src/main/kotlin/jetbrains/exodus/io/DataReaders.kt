// Stand-in for the entity database's log reader types: the provider named in the settings and the watching reader of secondary nodes.
package jetbrains.exodus.io

interface DataReader

/** Makes the log's readers and writers; a watching provider only reads. */
open class DataReaderWriterProvider(val isReadonly: Boolean) {
    companion object {
        const val WATCHING_READER_WRITER_PROVIDER = "jetbrains.exodus.io.WatchingFileDataReaderWriterProvider"

        fun of(name: String): DataReaderWriterProvider = DataReaderWriterProvider(name == WATCHING_READER_WRITER_PROVIDER)
    }
}

/** A reader that tells its listeners when another process appended data to the log. */
class WatchingFileDataReader : DataReader {
    private val listeners = java.util.concurrent.CopyOnWriteArrayList<(Long, Long) -> Unit>()

    fun addNewDataListener(listener: (Long, Long) -> Unit) {
        listeners.add(listener)
    }

    fun newData(oldLog: Long, newLog: Long) = listeners.forEach { it(oldLog, newLog) }
}
