/*
 * Holds one language code; equal codes give equal beans.
 */
package com.dralalix.translate.sgxtranslation.sgxlanguage

data class SgxLanguageBean(val code: String)
