/*
 * Mutable holder where every image may be null; front and rear come as both Bitmap and Base64,
 * signature only as Base64.
 */
package com.galridex.model

import android.graphics.Bitmap

data class ImagesInfo(

    var faceImage: String?,
    var faceImageBase64: String?,
    var imageOfRearBase64: String?,
    var imageOfRear: Bitmap?,
    var imageOfFront: Bitmap?,
    var imageOfFrontBase64: String?,
    var signatureImageBase64: String?,

    )
