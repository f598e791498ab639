/*
 * Serves files from a fresh temporary folder and names each one by its URI's last segment. insert
 * keeps the values it got and answers with the URI plus the display name. openFile opens
 * folder/<last segment>, and query returns that segment as DISPLAY_NAME, so a save done through
 * insert then openFile lands at folder/<name>. view() registers the provider under "other.app";
 * MainScreenTest registers it under the MediaStore authority.
 */
package com.torravo

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.nio.file.Files

/**
 * Android's part in the tests: another app's documents, or MediaStore, as a provider over one
 * folder; a URI's last segment is the file's display name.
 */
class FolderProvider : ContentProvider() {
    /**
     * Each provider instance gets its own new folder, so files never carry over between tests.
     */
    val folder: File = Files.createTempDirectory("provider").toFile()
    /**
     * Holds the last values passed to insert, read by tests such as the RELATIVE_PATH check.
     */
    var inserted: ContentValues? = null

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        inserted = values
        // Throws on null values. The appended display name is what openFile later looks up.
        return uri.buildUpon().appendPath(values!!.getAsString(OpenableColumns.DISPLAY_NAME)).build()
    }

    /**
     * Projection, selection and sort are ignored: the cursor always has one row and one column.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(folder, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))

    companion object {
        /** Another app hands a file over: the VIEW intent Android sends, started in the activity that takes it. */
        fun <T : Activity> view(type: Class<T>, name: String, text: String, mime: String): ActivityController<T> {
            // Sets up storage and app ops before the activity exists.
            Start.device()
            val provider = Robolectric.setupContentProvider(FolderProvider::class.java, "other.app")
            File(provider.folder, name).writeText(text)
            val intent = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("content://other.app/$name"), mime)
            // Checks that the manifest routes this intent to the expected activity, not merely
            // that buildActivity can start it.
            assertEquals(type.name, RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
            return Robolectric.buildActivity(type, intent).setup()
        }
    }
}
