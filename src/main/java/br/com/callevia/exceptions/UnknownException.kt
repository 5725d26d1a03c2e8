package br.com.callevia.exceptions

//UNKNOWN Disparar alerta e parar processo. mas o processo de aplicacao da ação está "COSISTENTE" mas pecisa ler o log para saber o que quebrou
// **** ou excecao desconhecida
class UnknownException(
        message: String,
        exception: Exception
) : Exception(message, exception)
