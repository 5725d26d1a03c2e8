package br.com.callevia.exceptions

//HIGH Disparar alerta e parar processo. Somente com o cliente detectou problema de dados
class HighException(
        message: String,
        exception: Exception
) : Exception(message, exception)
