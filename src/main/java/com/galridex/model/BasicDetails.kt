/*
 * Mutable string holder for identity-document fields; only issuing state, name, surname and
 * document number must be non-null.
 */
package com.galridex.model

/**
 * Dates and check digits stay as unparsed strings.
 */
data class BasicDetails(

    var documentType: String?,
    var issuingState: String,
    var name: String,
    var surname: String,
    var documentNumber: String,
    var DOBCheckDigit: String?,
    var gender: String?,
    var dateOfExpiry: String?,
    var dateOfBirth: String?,
    var DOECheckDigit: String?,
    var optionalDataOne: String?,
    var optionalDataTwo: String?,
    var ODFCheckDigit: String?,
    var compositeCheckDigit: String?,
    var nationality: String?,



)
