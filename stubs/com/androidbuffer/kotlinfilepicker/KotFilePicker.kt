// Stand-in for the kotlinfilepicker library, which no registry here serves: only what the app's
// request forms call. The picker asks the system for openable content of the requested type, copies
// it into the app's cache dir and hands back one KotResult under "extraFileResults".
package com.androidbuffer.kotlinfilepicker

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.OpenableColumns
import java.io.File

/**
 * Chains two result round trips: KotRequest.File.pick passes its mime type as the intent type to
 * KotFilePickerActivity, which asks the system only when not restored from saved state, names the
 * cached copy by display name or else the URI's last segment, and cancels when nothing comes back.
 */
object KotConstants {
    const val FILE_TYPE_FILE_ALL = "*/*"
    const val FILE_TYPE_IMAGE_ALL = "image/*"
}

class KotRequest {
    class File(private val activity: Activity, private val requestCode: Int) {
        private var mimeType = KotConstants.FILE_TYPE_FILE_ALL

        fun setMimeType(mimeType: String): File {
            this.mimeType = mimeType
            return this
        }

        fun pick() {
            val intent = Intent(activity, KotFilePickerActivity::class.java).setType(mimeType)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}

class KotResult(val name: String, val location: String) : Parcelable {
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(location)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<KotResult> {
            override fun createFromParcel(source: Parcel) = KotResult(source.readString()!!, source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<KotResult>(size)
        }
    }
}

class KotFilePickerActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val content = Intent(Intent.ACTION_GET_CONTENT).setType(intent.type).addCategory(Intent.CATEGORY_OPENABLE)
            startActivityForResult(content, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null) {
            val file = File(cacheDir, displayName(uri))
            contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
            val results = arrayListOf(KotResult(file.name, file.absolutePath))
            setResult(RESULT_OK, Intent().putParcelableArrayListExtra("extraFileResults", results))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    private fun displayName(uri: Uri): String {
        contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) return it.getString(0)
        }
        return uri.lastPathSegment!!
    }
}
