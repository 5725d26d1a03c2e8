package br.com.callevia.exceptions

//NOT_ALERT Não disparar alerta e parar processo, é um problema de configuração pendente de correção
class NotAlertException(
        message: String,
        exception: Exception
) : Exception(message, exception)
