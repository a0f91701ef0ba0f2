package com.dralalix.translate.sgxtranslation.sgxocr

/*
 * The Microsoft Read API's result: status, then analyzeResult.readResults[].lines[].words[], each
 * line and word with its text and boundingBox (x, y of its four corners from the top left, clockwise).
 */

data class ROCRResult(val status: String?, val analyzeResult: RAnalyzeResult?)

data class RAnalyzeResult(val readResults: List<RReadResult>)

data class RReadResult(val page: Int, val lines: List<RLine>)

data class RLine(val text: String, val boundingBox: List<Double>, val words: List<RWord>)

data class RWord(val text: String, val boundingBox: List<Double>)
