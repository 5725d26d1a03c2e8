/*
 * Queues outgoing e-mails by writing rows to the MSDFilaMensagem entity, one row per recipient,
 * marked Pendente with at most three send attempts. Both public methods create the queue row first
 * and then link each attachment to it through the generated CODFILA. createAnexo stores the
 * attachment content and then a row joining it to the queued message.
 */
package br.com.callevia.bh

import br.com.callevia.dao.EntityFacadeW
import br.com.callevia.dao.WrapperVO
import br.com.meldaria.jape.vo.DynamicVO
import br.com.meldaria.modelcore.util.SWRepositoryUtils

import com.meldaria.util.BigDecimalUtil

import java.io.File
import java.math.BigDecimal

object EmailUtils {

    /**
     * Created on first use and shared by every call on this object.
     */
    private val facadeW by lazy { EntityFacadeW() }

    @JvmStatic
    @JvmOverloads
    fun enviarEmail(
            assunto: String,
            conteudo: String,
            emails: String,
            anexos: Map<String, String>?,
            codConta: BigDecimal? = BigDecimal.ZERO,
            umPraCada: Boolean = true
    ) {

        // With umPraCada, a string such as "a@x;b@y,c@z" becomes three queue rows; otherwise the
        // whole string goes into a single row.
        val lstEmails = if (umPraCada) {
            emails.split(Regex("[;,]"))
        } else {
            listOf(emails)
        }

        for (mail in lstEmails) {

            val filadVO = facadeW.newVO("MSDFilaMensagem")

            filadVO.set("EMAIL", mail)

            // CODCON is always zero here and the given account goes into CODSMTP instead.
            filadVO.set("CODCON", BigDecimal.ZERO)
            filadVO.set("CODSMTP", codConta)
            filadVO.set("CODMSG", null)
            filadVO.set("STATUS", "Pendente")
            filadVO.set("TIPOENVIO", "E")
            filadVO.set("MAXTENTENVIO", BigDecimalUtil.valueOf(3L))
            filadVO.set("ASSUNTO", assunto)

            // The body is stored as a character array, not as a String.
            filadVO.set("MENSAGEM", conteudo.toCharArray())

            // The created entity supplies CODFILA, so attachments can only be linked after this
            // call.
            val filawVO = facadeW.createEntity(filadVO)

            anexos?.forEach { nome, anexo ->

                val file = if (anexo.startsWith("Repo://")) {
                    val descricao = anexo.substring(6)

                    SWRepositoryUtils.getFile(descricao)
                } else {
                    File(anexo)
                }

                // The whole file is read into memory before it is stored as an attachment.
                createAnexo(filawVO.asBigDecimalOrZero("CODFILA"), nome, file.readBytes())

            }

        }

    }

    @JvmStatic
    @JvmOverloads
    fun enviarEmailAnexos(
            assunto: String,
            conteudo: String,
            emails: String,
            anexos: Map<String, ByteArray>?,
            anexosVO: Collection<DynamicVO>?,
            codConta: BigDecimal? = BigDecimal.ZERO
    ) {

        // Unlike enviarEmail, this method always sends one message per address.
        val lstEmails = emails.split(Regex("[;,]"))

        for (mail in lstEmails) {

            // Skips blanks such as the one left by a trailing separator in "a@x;".
            if (mail.isEmpty()) {
                continue
            }

            val filadVO = facadeW.newVO("MSDFilaMensagem")

            filadVO.set("EMAIL", mail)

            // The account goes into CODCON here, and CODSMTP is left unset.
            filadVO.set("CODCON", codConta)
            filadVO.set("CODMSG", null)
            filadVO.set("STATUS", "Pendente")
            filadVO.set("TIPOENVIO", "E")
            filadVO.set("MAXTENTENVIO", BigDecimalUtil.valueOf(3L))
            filadVO.set("ASSUNTO", assunto)

            filadVO.set("MENSAGEM", conteudo.toCharArray())

            val filawVO = facadeW.createEntity(filadVO)

            anexos?.forEach { nome, anexo ->

                createAnexo(filawVO.asBigDecimalOrZero("CODFILA"), nome, anexo)

            }

            // Each record's PDF content is used when present; otherwise its CONTEUDO blob is used.
            anexosVO?.forEach { vo ->

                createAnexo(filawVO.asBigDecimalOrZero("CODFILA"), vo.asString("DESCRICAO"), vo.asBlob("CONTEUDOPDF")
                        ?: vo.asBlob("CONTEUDO"))

            }

        }

    }

    private fun createAnexo(codFila: BigDecimal, descricao: String, conteudo: ByteArray) {
        val anx = facadeW.newVO("AnexoMensagem")
        val anxMsg = facadeW.newVO("AnexoPorMensagem")

        anx.set("NOMEARQUIVO", descricao)
        anx.set("TIPO", "application/octet-stream")
        anx.set("ANEXO", conteudo)

        // Persisting first makes NUANEXO available for the link row below.
        anx.persist()

        anxMsg.set("NUANEXO", anx.get("NUANEXO"))
        anxMsg.set("CODFILA", codFila)

        anxMsg.persist()
    }

}
