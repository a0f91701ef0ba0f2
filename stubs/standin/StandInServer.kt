/*
 * One MockWebServer dispatcher on loopback serves every HTTP and websocket address that
 * pointAppHere sets, choosing the answer by path in dispatch. Concurrent maps hold the state
 * between calls: read ids to results, and upload digests to bytes and progress. Each websocket
 * gets its own listener instance, which keeps that connection's audio buffer.
 */
package standin

import com.dralalix.translate.sgxtranslation.sgxtext.sgxstorage.SgxTranslationInfo
import com.dralalix.translate.sgxutils.sgxnetwork.appServerUrl
import com.dralalix.translate.sgxutils.sgxnetwork.asrUrl
import com.dralalix.translate.sgxutils.sgxnetwork.ocrUrl
import com.dralalix.translate.sgxutils.sgxnetwork.speechHost
import com.dralalix.translate.sgxutils.sgxnetwork.translatorUrl
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.InetAddress
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs
import kotlin.math.sin
import okhttp3.HttpUrl
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.ByteString

/**
 * Stand-in server, on loopback at the port it is given, for the outside services the app calls:
 * the Microsoft Read API (each image is read by Debian's tesseract), Microsoft Translator (each text
 * comes back marked with the target code; a small language list), the app's document and login
 * backend, the Youdao streaming ASR websocket and the Azure speech websocket (recognition and
 * synthesis). Recognised text is computed from the audio received: its length and its peak.
 */
class StandInServer : Dispatcher() {
    val server = MockWebServer()
    private val reads = ConcurrentHashMap<String, String>()
    private val documents = ConcurrentHashMap<String, ByteArray>()
    private val progress = ConcurrentHashMap<String, Int>()
    val users = ConcurrentHashMap<String, JsonObject>()

    /** Every binary frame the ASR websocket got, in order. */
    val asrFrames = CopyOnWriteArrayList<ByteArray>()

    fun start(port: Int = 0): StandInServer {
        server.setDispatcher(this)
        server.start(InetAddress.getLoopbackAddress(), port)
        return this
    }

    fun url(path: String) = server.url(path).toString()

    /** Points the app's address settings at this server. */
    fun pointAppHere() {
        ocrUrl = url("/vision/v3.2/read/analyze")
        translatorUrl = url("/translate?api-version=3.0")
        SgxTranslationInfo.languageInfoUrl = url("/languages?api-version=3.0")
        appServerUrl = url("/")
        asrUrl = url("/stream_speech_trans").replaceFirst("http", "ws")
        speechHost = "ws://${server.hostName}:${server.port}"
    }

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val path = url.encodedPath()
        return when {
            path == "/vision/v3.2/read/analyze" -> analyze(request.body.readByteArray())
            path.startsWith("/vision/v3.2/read/analyzeResults/") -> json(reads[url.pathSegments().last()] ?: return notFound())
            path == "/translate" -> translate(url.queryParameter("to"), request.body.readUtf8())
            path == "/languages" -> json(languages(request.getHeader("Accept-Language")))
            path == "/document/upload" -> upload(request)
            path == "/document/translate" -> {
                val fileDigest = form(request, "fileDigest")
                if (!documents.containsKey(fileDigest)) return notFound()
                progress[fileDigest!!] = 0
                json("""{"code":200}""")
            }
            path == "/document/progress" -> {
                val done = progress.computeIfPresent(url.queryParameter("fileDigest") ?: "") { _, p -> minOf(100, p + 50) }
                json("""{"code":200,"data":{"progress":${done ?: return notFound()}}}""")
            }
            path == "/document/download" -> {
                val fileDigest = url.queryParameter("fileDigest")
                if (progress[fileDigest] != 100) return notFound()
                MockResponse().setBody(okio.Buffer().write(documents[fileDigest]!!))
            }
            path == "/user/alipay/login" -> login(form(request, "digest"), form(request, "authCode"))
            path == "/stream_speech_trans" -> MockResponse().withWebSocketUpgrade(YoudaoAsr(url))
            path.startsWith("/speech/recognition/") -> MockResponse().withWebSocketUpgrade(AzureRecognition())
            path == "/cognitiveservices/websocket/v1" -> MockResponse().withWebSocketUpgrade(AzureSynthesis())
            else -> notFound()
        }
    }

    private fun analyze(image: ByteArray): MockResponse {
        val file = File.createTempFile("ocr", ".img").apply { writeBytes(image) }
        val process = ProcessBuilder("tesseract", file.path, "stdout", "tsv").redirectError(ProcessBuilder.Redirect.DISCARD).start()
        val rows = process.inputStream.bufferedReader().readLines().map { it.split("\t") }
        val ok = process.waitFor() == 0
        file.delete()
        val lines = JsonArray()
        rows.filter { it.size == 12 && it[0] == "5" && it[11].isNotBlank() }
            .groupBy { it.subList(1, 5) }.values.forEach { words ->
                val wordArray = JsonArray()
                words.forEach { wordArray.add(JsonObject().apply { addProperty("text", it[11]); add("boundingBox", box(listOf(it))) }) }
                lines.add(JsonObject().apply {
                    addProperty("text", words.joinToString(" ") { it[11] })
                    add("boundingBox", box(words))
                    add("words", wordArray)
                })
            }
        val id = UUID.randomUUID().toString()
        // Unlike the Read API, which can report notStarted or running before it finishes, this
        // stub stores each result as final at once. Its readResults carry only page and lines,
        // without the angle, width, height and unit the Read API also returns, and its words have
        // no confidence.
        reads[id] = if (ok) """{"status":"succeeded","analyzeResult":{"readResults":[{"page":1,"lines":$lines}]}}""" else """{"status":"failed"}"""
        return MockResponse().setResponseCode(202).addHeader("Operation-Location", url("/vision/v3.2/read/analyzeResults/$id"))
    }

    /** The corners, clockwise from the top left, of the box around tesseract's word rows. */
    private fun box(words: List<List<String>>): JsonArray {
        val left = words.minOf { it[6].toInt() }
        val top = words.minOf { it[7].toInt() }
        val right = words.maxOf { it[6].toInt() + it[8].toInt() }
        val bottom = words.maxOf { it[7].toInt() + it[9].toInt() }
        return JsonArray().apply { listOf(left, top, right, top, right, bottom, left, bottom).forEach { add(it) } }
    }

    private fun translate(to: String?, body: String): MockResponse {
        val answer = JsonArray()
        JsonParser.parseString(body).asJsonArray.forEach {
            val text = JsonObject().apply { addProperty("text", "[$to] " + it.asJsonObject["Text"].asString); addProperty("to", to) }
            answer.add(JsonObject().apply { add("translations", JsonArray().apply { add(text) }) })
        }
        return json(answer.toString())
    }

    private fun upload(request: RecordedRequest): MockResponse {
        val boundary = request.getHeader("Content-Type")!!.substringAfter("boundary=")
        val part = request.body.readByteArray().toString(Charsets.ISO_8859_1).split("--$boundary")
            .firstOrNull { it.contains("name=\"file\"") } ?: return json("""{"code":400,"msg":"no file"}""")
        val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        val fileDigest = md5(bytes)
        documents[fileDigest] = bytes
        return json("""{"code":200,"data":{"fileDigest":"$fileDigest"}}""")
    }

    private fun login(digest: String?, authCode: String?): MockResponse {
        if (digest.isNullOrEmpty() || authCode.isNullOrEmpty()) return json("""{"code":400,"msg":"digest and authCode needed"}""").setResponseCode(400)
        val user = users.getOrPut(digest) {
            JsonObject().apply { addProperty("userId", md5(digest.toByteArray()).take(12)); addProperty("digest", digest) }
        }
        user.addProperty("authCode", authCode)
        return json("""{"code":200,"data":$user}""")
    }

    private fun form(request: RecordedRequest, name: String): String? =
        HttpUrl.get("http://form/?" + request.body.clone().readUtf8()).queryParameter(name)

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    private fun notFound() = MockResponse().setResponseCode(404).setBody("not found")

    /** Youdao streaming ASR: checks the address's parameters and source language, then answers each audio frame. */
    inner class YoudaoAsr(private val url: HttpUrl) : WebSocketListener() {
        private val sentence = okio.Buffer()
        private var frames = 0

        override fun onOpen(webSocket: WebSocket, response: okhttp3.Response) {
            val missing = YOUDAO_PARAMS.firstOrNull { url.queryParameter(it).isNullOrEmpty() }
            val error = if (missing != null) "101" else if (url.queryParameter("from") !in YOUDAO_LANGUAGES) "102" else null
            if (error != null) {
                webSocket.send("""{"errorCode":"$error","action":"error"}""")
                webSocket.close(1000, "refused")
            } else {
                webSocket.send("""{"errorCode":"0","action":"started"}""")
            }
        }

        /** Audio frames, and the end marker {"end": "true"}, after which the last result comes and the socket closes. */
        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            if (bytes.size() < 32 && bytes.utf8().replace(" ", "") == END_MARKER) {
                if (sentence.size() > 0) answer(webSocket, false)
                webSocket.close(1000, "end")
                return
            }
            asrFrames.add(bytes.toByteArray())
            sentence.write(pcmOf(bytes.toByteArray()))
            frames++
            answer(webSocket, frames % FRAMES_PER_SENTENCE != 0)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(1000, null)
        }

        private fun answer(webSocket: WebSocket, partial: Boolean) {
            val text = describe(sentence.snapshot().toByteArray(), 16000)
            val result = JsonObject().apply {
                addProperty("context", text)
                addProperty("tranContent", "[${url.queryParameter("to")}] $text")
                addProperty("partial", partial)
                addProperty("segId", frames / FRAMES_PER_SENTENCE)
            }
            webSocket.send("""{"errorCode":"0","action":"recognition","result":$result}""")
            if (!partial) sentence.clear()
        }
    }

    /** Azure speech recognition: hypotheses for each audio message, a phrase for each second of it. */
    inner class AzureRecognition : WebSocketListener() {
        private val sentence = okio.Buffer()
        private var offset = 0L
        private var requestId: String? = null

        override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            val (headers, body) = binaryMessage(bytes)
            val id = headers["X-RequestId"] ?: return
            if (id != requestId) {
                requestId = id
                send(webSocket, id, "turn.start", """{"context":{"serviceTag":"standin"}}""")
                send(webSocket, id, "speech.startDetected", """{"Offset":0}""")
            }
            if (body.isEmpty()) {
                if (sentence.size() > 0) phrase(webSocket, id)
                send(webSocket, id, "speech.endDetected", """{"Offset":$offset}""")
                send(webSocket, id, "turn.end", "{}")
                return
            }
            val pcm = pcmOf(body)
            if (pcm.isEmpty()) return
            sentence.write(pcm)
            send(webSocket, id, "speech.hypothesis", """{"Text":"${describe(sentence.snapshot().toByteArray(), 16000)}","Offset":$offset,"Duration":${ticks()}}""")
            if (sentence.size() >= 32000) phrase(webSocket, id)
        }

        private fun phrase(webSocket: WebSocket, id: String) {
            val text = describe(sentence.snapshot().toByteArray(), 16000)
            send(webSocket, id, "speech.phrase", """{"RecognitionStatus":"Success","DisplayText":"$text","Offset":$offset,"Duration":${ticks()}}""")
            offset += ticks()
            sentence.clear()
        }

        private fun ticks() = sentence.size() * 10_000_000L / 32000
    }

    /** Azure speech synthesis: a tone at the asked rate, 100 ms a character of the text asked for. */
    inner class AzureSynthesis : WebSocketListener() {
        private var sampleRate = 16000

        override fun onMessage(webSocket: WebSocket, text: String) {
            val headers = headersOf(text.substringBefore("\r\n\r\n"))
            Regex("raw-(\\d+)khz").find(text)?.let { sampleRate = it.groupValues[1].toInt() * 1000 }
            if (headers["Path"] != "ssml") return
            val id = headers["X-RequestId"]!!
            val spoken = text.substringAfter("\r\n\r\n").replace(Regex("<[^>]*>"), "").trim()
            send(webSocket, id, "turn.start", """{"context":{"serviceTag":"standin"}}""")
            val pcm = ByteArray(spoken.length * sampleRate / 5)
            for (i in 0 until pcm.size / 2) {
                val sample = (sin(i * 2 * Math.PI * 440 / sampleRate) * 8000).toInt()
                pcm[2 * i] = sample.toByte()
                pcm[2 * i + 1] = (sample shr 8).toByte()
            }
            pcm.toList().chunked(sampleRate / 5).forEach {
                val head = "X-RequestId:$id\r\nContent-Type:audio/x-wav\r\nPath:audio\r\n".toByteArray()
                webSocket.send(okio.Buffer().writeShort(head.size).write(head).write(it.toByteArray()).readByteString())
            }
            send(webSocket, id, "turn.end", "{}")
        }
    }

    companion object {
        const val FRAMES_PER_SENTENCE = 5
        const val END_MARKER = """{"end":"true"}"""
        val YOUDAO_LANGUAGES = listOf("zh-CHS", "en", "ja", "ko", "fr", "de", "ru", "es")
        val YOUDAO_PARAMS = listOf("appKey", "salt", "curtime", "sign", "signType", "from", "to", "format", "channel", "rate")
        /** The language list with its names in the asked language: Chinese for zh-Hans, else English. */
        fun languages(nameLanguage: String?): String {
            val names = if (nameLanguage == "zh-Hans") listOf("英语", "中文(简体)", "阿拉伯语") else listOf("English", "Chinese Simplified", "Arabic")
            return """{"translation":{"en":{"name":"${names[0]}","nativeName":"English","dir":"ltr"},""" +
                """"zh-Hans":{"name":"${names[1]}","nativeName":"中文 (简体)","dir":"ltr"},"ar":{"name":"${names[2]}","nativeName":"العربية","dir":"rtl"}}}"""
        }

        fun md5(bytes: ByteArray) = MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

        /** The PCM of audio that may start with a WAV head. */
        fun pcmOf(audio: ByteArray): ByteArray {
            if (audio.size < 12 || String(audio, 0, 4) != "RIFF") return audio
            val data = String(audio, Charsets.ISO_8859_1).indexOf("data")
            return audio.copyOfRange(data + 8, audio.size)
        }

        /** How long 16-bit mono PCM lasts, and its peak sample. */
        fun describe(pcm: ByteArray, sampleRate: Int): String {
            var peak = 0
            for (i in 0 until pcm.size - 1 step 2) peak = maxOf(peak, abs((pcm[i].toInt() and 0xff) or (pcm[i + 1].toInt() shl 8)))
            return "${pcm.size * 500L / sampleRate} ms peak $peak"
        }

        fun headersOf(text: String) = text.split("\r\n").filter { ':' in it }.associate { it.substringBefore(':') to it.substringAfter(':').trim() }

        /** A speech binary message: a 2-byte big-endian head size, the head, then the body. */
        fun binaryMessage(bytes: ByteString): Pair<Map<String, String>, ByteArray> {
            val headSize = ((bytes.getByte(0).toInt() and 0xff) shl 8) or (bytes.getByte(1).toInt() and 0xff)
            return headersOf(bytes.substring(2, 2 + headSize).utf8()) to bytes.substring(2 + headSize).toByteArray()
        }

        fun send(webSocket: WebSocket, id: String, path: String, json: String) {
            webSocket.send("X-RequestId:$id\r\nContent-Type:application/json; charset=utf-8\r\nPath:$path\r\n\r\n$json")
        }
    }
}
