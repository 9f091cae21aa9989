/*
 * Bundles basic details with two nullable groups of additional details.
 */
package com.galridex.model

data class PersonalDetails(
    val basicDetails: BasicDetails,
    val additionalDetails: AdditionalDetails?,
    val additionalDocumentDetails: AdditionalDocumentDetails?
)
