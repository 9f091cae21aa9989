/*
 * Sorts a document as passport, ID card, or anything else.
 */
package com.galridex.model

enum class DocType {
    PASSPORT, ID_CARD,
    OTHER
}
