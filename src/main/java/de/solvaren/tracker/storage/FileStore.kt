/*
 * Reads and writes whole files by name in noBackupFilesDir. read returns null for an absent file,
 * and write replaces any content.
 */
package de.solvaren.tracker.storage

import android.content.Context
import java.io.File

/** Small files in the no-backup directory. */
class FileStore(private val context: Context) {
    fun read(name: String): ByteArray? = File(context.noBackupFilesDir, name).takeIf { it.exists() }?.readBytes()

    fun write(name: String, bytes: ByteArray) {
        File(context.noBackupFilesDir, name).writeBytes(bytes)
    }
}
