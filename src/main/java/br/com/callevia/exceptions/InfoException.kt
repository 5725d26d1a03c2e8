package br.com.callevia.exceptions

//INFO Passando informação do processo, o processo continua normalmente
class InfoException(
        message: String,
        exception: Exception
) : Exception(message, exception)
