/*
 * Streams a JSON response with Jackson and sends each value to the ParsingHandler registered under
 * its field name, collecting failures in a SyncResult. Each public entry point first sets
 * parsingError. parseObjects then walks the top-level fields of one object, while parseRoot hands
 * whole root values to routing under an empty name. Both call onStart on every handler before the
 * walk and onFinish after it. With parsingError set, every value goes to the error handler.
 * Otherwise, unhandled success and message fields feed a status check whose state is shared across
 * one parse.
 */
package app.parsing

import android.text.TextUtils
import app.logging.Logger
import app.parsing.handler.ErrorResponseHandler
import app.parsing.handler.ParsingHandler
import app.sync.SyncResult
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.InputStream

class ParsingManager(private val jsonFactory: JsonFactory,
                     private val logger: Logger,
                     private val parsingHandlerMap: HashMap<String, ParsingHandler> = HashMap()) {
    companion object {
        private const val TAG = "ParsingManager"
        const val CUSTOM_ERROR_HANDLER = "customErrorHandler"
    }


    /**
     * Reset at the start of each parse, together with errorString.
     */
    private var trueSuccess: Boolean = true

    private var errorString: String = ""

    var parsingError = false

    /*
     *  Parse and save objects
     *  @var parsingError whether an error message field is expected, and treated as an object
     *
     *
     * @return SyncResult
     */
    private fun parseObjects(inputStream: InputStream?): SyncResult {
        val syncResult = SyncResult()
        trueSuccess = true
        errorString = ""
        try {
            startHandlers()
            // The first nextToken gives the root START_OBJECT and the second gives its first
            // FIELD_NAME, so the loop starts on a field name.
            val parser = (jsonFactory.createParser(inputStream)).apply {
                nextToken()
                nextToken()
            }
            // parseValue leaves the parser on the token after the value, so the loop ends at the
            // closing END_OBJECT or at end of input.
            while (parser.currentToken == JsonToken.FIELD_NAME) {

                val fieldName = parser.text
                parser.nextToken()
                logger.logInfo(TAG, "Beginning to parse $fieldName")
                parseValue(parser, fieldName, syncResult)

                logger.logInfo(TAG, "Finished parsing $fieldName")

                if (syncResult.hasFailed()) {
                    logger.logWarning(TAG, "Parsing failed because of object ${fieldName}")
                    break
                }
            }
        } catch (e: IOException) {
            // JsonProcessingException is an IOException, so malformed JSON outside a handler also
            // ends up here, stored in the result.
            logger.logError(TAG, e, "Error occurred parsing and saving")
            syncResult.error = e
        }
        // Runs after success, after a break or after a caught IOException, so handlers always get
        // onFinish in those cases; other exception types skip it.
        finishHandlers()

        return syncResult
    }

    fun parseObjectsNoError(inputStream: InputStream?): SyncResult {
        parsingError = false
        return parseObjects(inputStream)
    }

    private fun startHandlers() {
        parsingHandlerMap.values.forEach { it.onStart() }
    }

    private fun finishHandlers() {
        parsingHandlerMap.values.forEach { it.onFinish() }
    }

    /*
     * Parse and save objects from inputStream. Calls onStart() and onFinish() on all handlers.
     */
    private fun parseRoot(inputStream: InputStream?): SyncResult {
        val syncResult = SyncResult()
        trueSuccess = true
        errorString = ""
        try {
            startHandlers()
            val parser = (jsonFactory.createParser(inputStream)).apply {
                nextToken()
            }
            // The trailing nextToken in parseValue moves past the root value, so the loop repeats
            // only if another root object or array follows in the stream.
            while (parser.currentToken() == JsonToken.START_OBJECT || parser.currentToken() == JsonToken.START_ARRAY) {

                val fieldName = parser.text
                logger.logInfo(TAG, "Beginning to parse root")
                parseValue(parser, "", syncResult)
                logger.logInfo(TAG, "Finished parsing root")

                if (syncResult.hasFailed()) {
                    logger.logWarning(TAG, "Parsing failed because of object ${fieldName}")
                    break
                }
            }
        } catch (e: IOException) {
            logger.logError(TAG, e, "Error occurred parsing and saving")
            syncResult.error = e
        }
        finishHandlers()

        return syncResult
    }

    fun parseRootNoError(inputStream: InputStream?): SyncResult {
        parsingError = false
        return parseRoot(inputStream)
    }

    fun parseRootWithError(inputStream: InputStream?): SyncResult {
        parsingError = true
        return parseRoot(inputStream)
    }

    /**
     * Dispatches the value, or each object of an array value
     *
     * @param parser a parser with its current token set to the value
     * @param fieldName
     * @param syncResult
     */
    private fun parseValue(parser: JsonParser, fieldName: String?, syncResult: SyncResult) {
        // Each array element that is an object is dispatched in turn, with the handler leaving the
        // parser on its END_OBJECT. The loop stops at END_ARRAY or at the first non-object
        // element.
        if (parser.currentToken == JsonToken.START_ARRAY) {
            while (parser.nextToken() == JsonToken.START_OBJECT) {
                dispatchField(parser, fieldName, syncResult)
            }
        } else {
            dispatchField(parser, fieldName, syncResult)
        }
        parser.nextToken()
    }

    private fun dispatchField(
            parser: JsonParser,
            fieldName: String?,
            syncResult: SyncResult
    ) {
        // In error mode, field names and the status check are ignored, and a new
        // ErrorResponseHandler is created per value when no custom one is registered.
        val handler: ParsingHandler? = if (parsingError) {
            parsingHandlerMap[CUSTOM_ERROR_HANDLER] ?: ErrorResponseHandler()
        } else {
            parsingHandlerMap[fieldName]
        }
        if (handler != null) {
            try {
                handler.handle(syncResult, parser)
            } catch (processingError: JsonProcessingException) {
                // A bad object is recorded instead of failing the parse, and skipping to
                // END_OBJECT puts the parser where parseValue expects it.
                logger.logError(TAG, processingError, "An error occurred parsing an object")
                syncResult.objectParsingErrors.add(processingError)
                skipToToken(parser, JsonToken.END_OBJECT)
            }
        } else {
            // Values with no handler: success and message fields are consumed by the status check,
            // and anything else is skipped along with its children.
            if (!checkStatusField(fieldName, parser, syncResult)) {
                parser.skipChildren()
            }
        }
    }

    /**
     * Advances until the current token matches. It stops at end of input, or when a parse error
     * leaves the location unchanged, which would otherwise loop forever.
     */
    private fun skipToToken(parser: JsonParser, token: JsonToken) {
        while (parser.currentToken != token) {
            val location = parser.currentLocation
            try {
                if (parser.nextToken() == null) {
                    break
                }
            } catch (e: JsonParseException) {
                /*
                For nested object errors, keep looking for the correct token while the parser still advances.
                 */
                if (parser.currentLocation == location) {
                    break
                }
            }

        }
    }

    fun registerHandler(jsonFieldName: String, parsingHandler: ParsingHandler) {
        parsingHandlerMap[jsonFieldName] = parsingHandler
    }

    /**
     * Returns true only when it consumed the value, either a boolean success field or a non-empty
     * message field; field names match case-insensitively.
     */
    private fun checkStatusField(
            fieldName: String?,
            parser: JsonParser,
            syncResult: SyncResult
    ): Boolean {

        val token = parser.currentToken
        var dispatched = false

        fieldName?.toLowerCase()?.let { key ->

            when {
                "success".equals(key) -> {
                    if (token.isBoolean) {
                        trueSuccess = token.asString().toBoolean()
                        dispatched = true
                    }
                }
            }

            when {
                "message".equals(key) -> {
                    if (!TextUtils.isEmpty(parser.text)) {
                        errorString = parser.text
                        dispatched = true
                    }
                }
            }

            // Runs after every status field, so success false and a matching message trigger it in
            // either order, e.g. success false with "Invalid Token" sets code 401 and an error.
            if (!trueSuccess) {
                when {
                    "invalid token".equals(errorString, ignoreCase = true) ||
                            "user credentials grant required for access".equals(errorString, ignoreCase = true) -> {
                        syncResult.networkResponseCode = 401
                        syncResult.error = Exception("False authentication detected")
                    }
                }
            }
        }

        return dispatched
    }
}
