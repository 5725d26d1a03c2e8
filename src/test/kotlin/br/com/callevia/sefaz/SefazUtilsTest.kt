/*
 * Tests importing a partner by CNPJ from the HTTP lookup service whose base URL comes from the
 * receitaws.url system property. A ReceitaWsServer on a free port serves the usual answers, and
 * short-lived HttpServers serve empty or error ones. novoParceiroDadosSefaz yields a partner VO
 * whose address codes are checked against Endereco, Bairro and Cidade rows. getInfoReceitaFederal
 * yields the looked-up fields, as codes or as names depending on tipo. The property is global, so
 * every helper sets it right before its call.
 */
package br.com.callevia.sefaz

import br.com.meldaria.jape.util.FinderWrapper
import br.com.meldaria.jape.vo.DynamicVO
import br.com.meldaria.jape.wrapper.JapeFactory
import br.com.meldaria.modelcore.util.EntityFacadeFactory
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import standin.ReceitaWsServer
import java.math.BigDecimal
import java.net.InetSocketAddress

class SefazUtilsTest {
    companion object {
        /**
         * Port 0 lets the system pick a free port; apontaPara reads the actual port back from the
         * server's address.
         */
        private val receita = ReceitaWsServer.start(0)
        private val dwf = EntityFacadeFactory.getDWFFacade()

        @JvmStatic
        @AfterAll
        fun para() = receita.stop(0)
    }

    private fun apontaPara(server: HttpServer) =
        System.setProperty("receitaws.url", "http://localhost:${server.address.port}")

    private fun importa(cnpj: String): DynamicVO {
        apontaPara(receita)
        return SefazUtils.novoParceiroDadosSefaz(cnpj, dwf.jdbcWrapper)
    }

    private fun info(cnpj: String, tipo: Int, server: HttpServer = receita): ImportadorReceita.InfoReceitaFederal {
        apontaPara(server)
        return ImportadorReceita().getInfoReceitaFederal(dwf, cnpj, dwf.jdbcWrapper, tipo)
    }

    private fun registro(entidade: String, codigo: Any?) = JapeFactory.dao(entidade).findByPK(codigo)!!

    @Test
    fun `imports a partner from the lookup service with resolved address codes`() {
        val parc = importa("48291357000100")

        assertEquals("ACME FERRAMENTAS", parc.asString("NOMEPARC"))
        assertEquals("ACME FERRAMENTAS E PARAFUSOS LTDA", parc.asString("RAZAOSOCIAL"))
        assertEquals("48291357000100", parc.asString("CGC_CPF"))
        assertEquals("13010111", parc.asString("CEP"))
        assertEquals("J", parc.asString("TIPPESSOA"))
        assertEquals("R", registro("Endereco", parc.asBigDecimal("CODEND")).asString("TIPO"))
        assertEquals("VILA ESPERANCA NOVA", registro("Bairro", parc.asBigDecimal("CODBAI")).asString("NOMEBAI"))
        val cidade = registro("Cidade", parc.asBigDecimal("CODCID"))
        assertEquals("CAMPINAS", cidade.asString("NOMECID"))
        assertEquals(BigDecimal(35), cidade.asBigDecimal("UF"))
    }

    @Test
    fun `tipo 1 resolves codes, any other gives names and the state code`() {
        val codigos = info("48291357000100", 1)
        assertNotNull(codigos["CODEND"])
        assertFalse("NOMEPAP" in codigos.todosCampos)

        val nomes = info("48291357000100", 2)
        assertEquals("ACME FERRAMENTAS", nomes["NOMEPAP"])
        assertEquals("RUA DAS ACACIAS DOURADAS", nomes["ENDERECO"])
        assertEquals("VILA ESPERANCA NOVA", nomes["NOMEBAI"])
        assertEquals("CAMPINAS", nomes["NOMECID"])
        assertEquals(BigDecimal(35), nomes["CODUF"])
        assertFalse("CODEND" in nomes.todosCampos)
    }

    @Test
    fun `phone gets the 55 prefix only with 9 or 10 digits, from the part before the slash`() {
        // The first answer's phone has 10 digits and gains the 55 prefix, giving 12 digits; the
        // second has 11 digits and is kept unchanged.
        assertEquals("551932324545", info("48291357000100", 2)["TELEFONE"])
        assertEquals("43998765432", info("31520684000186", 2)["TELEFONE"])
    }

    @Test
    fun `names are cut to the dictionary sizes and an empty trade name falls back to the company name`() {
        val longo = importa("70938412000152")
        // This CNPJ's answer has names longer than the columns, so they are cut to 100 and 150
        // characters.
        assertEquals(100, longo.asString("NOMEPARC").length)
        assertEquals(150, longo.asString("RAZAOSOCIAL").length)

        val semFantasia = importa("31520684000186")
        assertEquals("PADARIA E CONFEITARIA BOM GRAO LTDA", semFantasia.asString("NOMEPARC"))
    }

    @Test
    fun `an empty or absent neighbourhood, city or state gets no code`() {
        importa("48291357000100")
        // The answer has an empty bairro and uf and no city field at all.
        val corpo = """{"status":"OK","nome":"SEM ENDERECO LTDA","bairro":"","uf":""}""".toByteArray()
        val server = HttpServer.create(InetSocketAddress(0), 0).apply {
            createContext("/") { ex -> ex.sendResponseHeaders(200, corpo.size.toLong()); ex.responseBody.use { it.write(corpo) } }
            start()
        }
        try {
            val codigos = info("48291357000100", 1, server)
            assertEquals(listOf(null, null), listOf(codigos["CODBAI"], codigos["CODCID"]))
            assertNull(info("48291357000100", 2, server)["CODUF"])
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails; later helpers
            // point the property back at the shared server.
            server.stop(0)
        }
    }

    @Test
    fun `a missing street is inserted without its type word, then found again`() {
        val primeiro = importa("31520684000186").asBigDecimal("CODEND")
        val segundo = importa("31520684000186").asBigDecimal("CODEND")

        // The second import of the same CNPJ must reuse the street row the first one inserted. The
        // count of exactly one GETULIO MARQUES row confirms there was no second insert, and the
        // type word is kept apart in TIPO as AV.
        assertEquals(primeiro, segundo)
        val rua = registro("Endereco", primeiro)
        assertEquals("GETULIO MARQUES", rua.asString("NOMEEND"))
        assertEquals("AV", rua.asString("TIPO"))
        assertEquals(1, dwf.findByDynamicFinder(FinderWrapper("Endereco", "this.NOMEEND = ?", "GETULIO MARQUES")).size)
    }

    @Test
    fun `an invalid CNPJ fails before any call and error answers, even empty ones, give their message`() {
        // This CNPJ differs from the valid one only in its last digit and is rejected with an
        // exception rather than with temErro.
        assertEquals("CNPJ inválido.", assertThrows<Exception> { info("48291357000101", 1) }.message)

        val naoTem = info("26475019000188", 1)
        assertTrue(naoTem.temErro)
        assertEquals("CNPJ 26475019000188 não encontrado", naoTem.msgErro)

        // Each server answers with a status and no body (length -1). The message must still
        // contain the status reason for 500 and the hint text for 429.
        for ((status, mensagem) in listOf(500 to "Mensagem obtida: Internal Server Error", 429 to "Prováveis causas:")) {
            val server = HttpServer.create(InetSocketAddress(0), 0).apply {
                createContext("/") { it.sendResponseHeaders(status, -1); it.close() }
                start()
            }
            try {
                val erro = info("48291357000100", 1, server)
                assertTrue(erro.temErro)
                assertTrue(erro.msgErro!!.contains(mensagem), erro.msgErro)
            } finally {
                server.stop(0)
            }
        }
    }
}
