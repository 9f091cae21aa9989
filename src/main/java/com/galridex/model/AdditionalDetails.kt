/*
 * Bundles thirteen optional text values into one record compared and copied by value.
 */
package com.galridex.model

/**
 * Null marks an absent value; mutating any var changes this object's hashCode.
 */
data class AdditionalDetails(
    var nameOfHolder: String?,
    var otherNames: String?,
    var personalNumber: String?,
    var placeOfBirth: String?,
    var fullDateOfBirth: String?,
    var permanentAddress: String?,
    var telephoneNumber: String?,
    var profession: String?,
    var title: String?,
    var personalSummary: String?,
    var proofOfCitizenship: String?,
    var custodyInformation: String?,
    var otherValidTDNumbers: String?
)
