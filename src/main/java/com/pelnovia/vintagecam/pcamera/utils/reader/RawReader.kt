/*
 * Reads raw text resources into strings line by line, and joins four of them into one fragment
 * string in a fixed order: base, filter, glitch, main.
 */
package com.pelnovia.vintagecam.pcamera.utils.reader

import android.content.Context

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object RawReader {

    fun readTextFileFromRes(context: Context, resId: Int): String {
        val body = StringBuilder()

        val inputStream = context.resources.openRawResource(resId)
        val inputStreamReader = InputStreamReader(inputStream)
        val bufferedReader = BufferedReader(inputStreamReader)

        // This first read sits outside the try, so an IOException here reaches the caller, while a
        // failure on a later line only cuts the text short.
        var nextLine: String? = bufferedReader.readLine()
        while (nextLine != null) {
            try {
                body.append(nextLine)
                // readLine strips line endings, so one is added back; a non-empty resource
                // therefore always ends in '\n'.
                body.append('\n')
                nextLine = bufferedReader.readLine()
            } catch (ioe: IOException) {
                // Keep what was read so far
                ioe.printStackTrace()
                break
            }
        }
        // Closing the reader closes the resource stream under it.
        bufferedReader.close()

        return body.toString()
    }

    fun readFragment(
        context: Context, resBase: Int, resFilter: Int, resGlitch: Int, resMain: Int
    ): String {
        // Parts are read left to right, and each already ends in its own newline, so the extra
        // "\n" leaves one blank line between neighbouring parts.
        return readTextFileFromRes(context, resBase) +
            "\n" +
            readTextFileFromRes(context, resFilter) +
            "\n" +
            readTextFileFromRes(context, resGlitch) +
            "\n" +
            readTextFileFromRes(context, resMain)
    }
}
