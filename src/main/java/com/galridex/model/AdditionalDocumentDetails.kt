/*
 * Bundles seven optional text values into one mutable value-compared record.
 */
package com.galridex.model

/**
 * All seven must be passed; none has a default.
 */
data class AdditionalDocumentDetails(
    var issuingAuthority: String?,
    var dateOfIssue: String?,
    var namesOfOtherPersons: String?,
    var endorsementsAndObservations: String?,
    var taxOrExitRequirements: String?,
    var dateAndTimeOfPersonalization: String?,
    var personalizationSystemSerialNumber: String?
)
