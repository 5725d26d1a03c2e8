package br.com.callevia.exceptions

//CRITICAL Processo de aplicacao dessa ação está "INCOSISTENTE", e critico para o produto falhar é uma exceção desconhecida,
// ou que o erro é critico demais para o Processo
class CriticalException(
        message: String,
        exception: Exception
) : Exception(message, exception)
