/*
 * Pairs a document type with its personal details, both read-only.
 */
package com.galridex.model

data class EDocument(val docType: DocType, val personDetails: PersonalDetails)
