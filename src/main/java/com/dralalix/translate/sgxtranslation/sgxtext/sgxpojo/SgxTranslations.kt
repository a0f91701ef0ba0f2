package com.dralalix.translate.sgxtranslation.sgxtext.sgxpojo

/**
 * Microsoft Translator's languages answer: each language code with its name, native name and
 * writing direction; nameLanguage is the language the names are given in.
 */
class SgxTranslations(val translation: Map<String, Language>?) {
    var nameLanguage: String? = null

    data class Language(val name: String?, val nativeName: String?, val dir: String?)
}
