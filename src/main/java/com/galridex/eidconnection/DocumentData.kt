/*
 * Holds the three MRZ values; isValid needs a non-blank document number and both dates exactly six
 * characters long, digits unchecked.
 */
package com.galridex.eidconnection

/**
 * The MRZ values that make the chip's access key; dates are YYMMDD.
 */
class DocumentData {
    var documentNumber: String? = null
    var dateOfBirth: String? = null
    var expiryDate: String? = null

    val isValid: Boolean
        get() = !documentNumber.isNullOrBlank() && dateOfBirth?.length == 6 && expiryDate?.length == 6
}
