package br.com.callevia.exceptions

//LOW Disparar alerta e não parar o processo, é um problema de configuração
class LowException(
        message: String,
        exception: Exception
) : Exception(message, exception)
