package br.com.callevia.performance

/**
 * Formats a frame as class.method(file:line), wrapping the method, file and line in spans with CSS
 * classes and leaving the class name plain.
 */
fun StackTraceElement.joinStr(): String {
    val function = "<span class='function'>$methodName</span>"
    val file = "<span class='fileName'>$fileName</span>"
    val line = "<span class='lineNumber'>$lineNumber</span>"
    return "$className.$function($file:$line)"
}
