/*
 * Saves a face image for its caller: the stream is decoded into a Bitmap, compressed at JPEG
 * quality 100 into a new uniquely named face*.jpg file in the context's cache folder, and that
 * file's absolute path is returned.
 */
package com.galridex.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import org.jmrtd.lds.iso19794.FaceImageInfo

object ImageUtil {
    /**
     * Decodes the face image and saves it as a JPEG file in the cache folder; returns its path,
     * or null when the image cannot be decoded.
     */
    fun saveBitmapAsJPEG(context: Context, faceImageInfo: FaceImageInfo, inputStream: InputStream): String? {
        // An undecodable stream returns null before any file is created.
        val bitmap = BitmapFactory.decodeStream(inputStream) ?: return null
        val file = File.createTempFile("face", ".jpg", context.cacheDir)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file.absolutePath
    }
}
