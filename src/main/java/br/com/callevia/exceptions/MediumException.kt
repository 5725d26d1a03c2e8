package br.com.callevia.exceptions

//MEDIUM Disparar alerta e parar processo, é um problema de configuração
class MediumException(
        message: String,
        exception: Exception
) : Exception(message, exception)
