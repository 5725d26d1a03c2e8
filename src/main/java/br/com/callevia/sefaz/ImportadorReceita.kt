/*
 * Looks up a company by CNPJ on the ReceitaWS web service and turns the JSON reply into a map of
 * partner fields, creating any street, neighborhood, city or state record that is missing.
 * getInfoReceitaFederal validates the CNPJ, calls the service and branches on the HTTP status; on
 * 200, handleSuccess parses the reply into ReceitaWsResult and fills an InfoReceitaFederal. With
 * tipo 1 it resolves codes for street, neighborhood and city, inserting rows through the incluir
 * helpers when no match exists; any other tipo returns the plain names and resolves or creates
 * only the state code. All lookups go through findCodeByQuery, which matches by substring and
 * keeps the shortest name.
 */
package br.com.callevia.sefaz

import br.com.callevia.dao.DicionarioDadosUtil
import br.com.meldaria.jape.EntityFacade
import br.com.meldaria.jape.bmp.PersistentLocalEntity
import br.com.meldaria.jape.core.JapeSession
import br.com.meldaria.jape.dao.JdbcWrapper
import br.com.meldaria.jape.sql.NativeSql
import br.com.meldaria.jape.util.FinderWrapper
import br.com.meldaria.jape.vo.DynamicVO
import br.com.meldaria.modelcore.util.MGECoreParameter

import com.google.gson.Gson
import com.meldaria.util.JdbcUtils
import com.meldaria.util.StringUtils
import com.meldaria.util.ValidadorCpfCnpj

import java.math.BigDecimal
import java.net.HttpURLConnection
import java.net.URL
import java.sql.ResultSet
import java.util.TreeMap

/**
 * Has no fields, so each call works only on its arguments and the InfoReceitaFederal it builds.
 */
class ImportadorReceita {

    /**
     * Creates an Endereco from the entity's default value object and reads CODEND back from that
     * same object after createEntity. Any exception is swallowed, so the caller only sees null.
     */
    private fun incluirEndereco(
            dwfEntityFacade: EntityFacade,
            nomeEndereco: String,
            tipoEndereco: String?
    ): BigDecimal? {
        var codEnd: BigDecimal? = null
        try {
            val enderecoVO = dwfEntityFacade.getDefaultValueObjectInstance("Endereco") as DynamicVO
            enderecoVO.setProperty("NOMEEND", nomeEndereco)
            enderecoVO.setProperty("TIPO", tipoEndereco)
            dwfEntityFacade.createEntity("Endereco", enderecoVO)
            codEnd = enderecoVO.asBigDecimal("CODEND")
        } catch (ignore: Exception) {}
        return codEnd
    }

    /**
     * Creates a city under the given state code and returns CODCID, or null if anything throws.
     */
    private fun incluirCidade(
            dwfEntityFacade: EntityFacade,
            nomeCidade: String,
            codUf: BigDecimal,
            info: InfoReceitaFederal
    ): BigDecimal? {
        var codCid: BigDecimal? = null
        try {
            val cidadeVO = dwfEntityFacade.getDefaultValueObjectInstance("Cidade") as DynamicVO

            cidadeVO.setProperty("NOMECID", nomeCidade)
            cidadeVO.setProperty("UF", codUf)

            // With IBGE municipal code validation on, the session flag lets this insert go through
            // without that code, and the partner data is marked as carrying an alert.
            if (MGECoreParameter.getParameterAsBoolean("mgecore.validar.codmunfis.tab.ibge")) {
                // Assigning temAlerta must come before setMsgAlerta, because the setter creates
                // the alert buffer; without it the message appended below would be dropped.
                JapeSession.putProperty("mgecore.import.receita.nao.validar.codmunfis.tab.ibge", true)
                info.temAlerta = true
            }

            dwfEntityFacade.createEntity("Cidade", cidadeVO)

            if (info.temAlerta) {
                info.setMsgAlerta(
                        "Cidade foi inserida, porém será necessário informar o 'Código " +
                                "Mun. Domicílio Fiscal', no cadastro de cidades."
                )
            }

            codCid = cidadeVO.asBigDecimal("CODCID")
        } catch (ignore: Exception) {}
        return codCid
    }

    private fun incluirBairro(
            dwfEntityFacade: EntityFacade,
            nomeBairro: String
    ): BigDecimal? {
        var codBai: BigDecimal? = null
        try {
            val bairroVO = dwfEntityFacade.getDefaultValueObjectInstance("Bairro") as DynamicVO
            bairroVO.setProperty("NOMEBAI", nomeBairro)
            dwfEntityFacade.createEntity("Bairro", bairroVO)
            codBai = bairroVO.asBigDecimal("CODBAI")
        } catch (ignore: Exception) {}
        return codBai
    }

    /**
     * Same pattern as incluirEndereco: creates the state with only its abbreviation and returns
     * CODUF, or null on any exception.
     */
    private fun incluirUF(
            dwfEntityFacade: EntityFacade,
            uf: String
    ): BigDecimal? {
        var codUF: BigDecimal? = null
        try {
            val ufVO = dwfEntityFacade.getDefaultValueObjectInstance("UnidadeFederativa") as DynamicVO
            ufVO.setProperty("UF", uf)
            dwfEntityFacade.createEntity("UnidadeFederativa", ufVO)
            codUF = ufVO.asBigDecimal("CODUF")
        } catch (ignore: Exception) {}
        return codUF
    }

    /**
     * Throws before any network call when the CNPJ fails validation. The returned object carries
     * data on success, or temErro with msgErro otherwise; tipo is passed on to handleSuccess
     * unchanged.
     */
    @Throws(Exception::class)
    fun getInfoReceitaFederal(
            dwfEntityFacade: EntityFacade,
            cnpj: String,
            jdbc: JdbcWrapper,
            tipo: Int
    ): InfoReceitaFederal {

        val validador = ValidadorCpfCnpj(cnpj)
        if (!validador.isValid) {
            throw Exception("CNPJ inválido.")
        }

        val (statusHttp, response, responseMessage) = callWebService(cnpj)
        val info = InfoReceitaFederal()

        // Only 200 is parsed. 500 reports the HTTP reason phrase, and every other status, other
        // 2xx codes included, gets the generic unavailability text.
        when (statusHttp) {
            200 -> handleSuccess(response, info, tipo, dwfEntityFacade, jdbc)
            500 -> {
                info.temErro = true
                info.msgErro = "Houve um erro de execução no serviço. Mensagem obtida: $responseMessage"
            }
            else -> {
                info.msgErro =
                        """|Não foi possível realizar a consulta (ReceitaWS).
|Prováveis causas:
| - O Servidor da ReceitaWS está indisponível
| - O Servidor do MeldariaW não tem acesso à internet
| - A configuração do serviço está incorreta"""
                info.temErro = true
            }
        }

        return info
    }

    private fun callWebService(cnpj: String): Triple<Int, String, String?> {
        // The base address comes from the system property receitaws.url, falling back to the
        // built-in host; the CNPJ is appended exactly as passed in.
        val uriBuf = System.getProperty("receitaws.url", "https://www.receitaws.com.br") + "/v1/cnpj/$cnpj"
        val url = URL(uriBuf)

        (url.openConnection() as HttpURLConnection).apply {
            useCaches = false
            doOutput = false
            requestMethod = "GET"
            setRequestProperty("charset", "utf-8")
        }.let { conn ->
            val statusHttp = conn.responseCode
            // Statuses of 400 and above are read from the error stream, and a null stream yields
            // an empty body instead of failing.
            val response = (if (statusHttp >= 400) conn.errorStream else conn.inputStream)?.bufferedReader()?.readText() ?: ""
            return Triple(statusHttp, response, conn.responseMessage)
        }
    }

    private fun handleSuccess(
            response: String,
            info: InfoReceitaFederal,
            tipo: Int,
            dwfEntityFacade: EntityFacade,
            jdbc: JdbcWrapper
    ) {
        val json = Gson().fromJson(response, ReceitaWsResult::class.java)

        // A reply without status makes status!! throw, and that exception reaches the caller. A
        // status other than OK, in any letter case, copies the service message into msgErro.
        if (!"OK".equals(json.status!!, ignoreCase = true)) {
            info.temErro = true
            info.msgErro = json.message
        } else {
            // Column sizes come from the data dictionary; with no metadata the size is 0, which
            // the name helpers treat as no length limit.
            val metadadosNomeParc = DicionarioDadosUtil.getMetadados("Parceiro", "NOMEPARC")
            val sizeNomeParc = metadadosNomeParc?.size ?: 0

            val metadadosRazaoSocial = DicionarioDadosUtil.getMetadados("Parceiro", "RAZAOSOCIAL")
            val sizeRazaoSocial = metadadosRazaoSocial?.size ?: 0

            // The company name must be computed first, because getNomeParc falls back to it when
            // the trade name is null.
            val razaoParc = getRazaoSocial(sizeRazaoSocial, json, sizeNomeParc)
            val nomeParc = getNomeParc(json, razaoParc, sizeNomeParc)

            info.add("RAZAOSOCIAL", razaoParc)
            // Keeps only digits, so a CEP such as "01.310-100" is stored as "01310100".
            info.add("CGC_CPF", json.cnpj?.replace("\\D".toRegex(), ""))
            info.add("CEP", json.cep?.replace("\\D".toRegex(), ""))
            info.add("COMPLEMENTO", json.complemento)
            info.add("NUMEND", json.numero)
            info.add("TELEFONE", getTelefone(json))

            var codEnd: BigDecimal? = null

            // Only tipo 1 resolves codes for street, neighborhood and city; other values store the
            // text fields under different keys (NOMEPAP, ENDERECO and so on).
            if (tipo == 1) {
                codEnd = getCodEnd(json, dwfEntityFacade, jdbc)
                val codBai = getCodBai(jdbc, json, dwfEntityFacade)
                val codCid = getCodCid(jdbc, json, dwfEntityFacade, info)

                info.add("NOMEPARC", nomeParc)
                info.add("CODEND", codEnd)
                info.add("CODBAI", codBai)
                info.add("CODCID", codCid)
            } else {
                info.add("NOMEPAP", nomeParc)
                info.add("ENDERECO", json.logradouro)
                info.add("NOMEBAI", json.bairro)
                info.add("NOMECID", json.municipio)

                // codEnd is reused here to hold the state code, which is stored under CODUF.
                codEnd = findCodeByQuery(
                        jdbc,
                        "SELECT CODUF, UF FROM TSIUFS WHERE ignorecase(UF) LIKE ignorecase(?)",
                        json.uf
                )

                // A state is created only when the reply has a non-empty UF and no existing state
                // matches it.
                if (codEnd == null && StringUtils.getEmptyAsNull(json.uf) != null) {
                    codEnd = incluirUF(dwfEntityFacade, json.uf!!)
                }

                info.add("CODUF", codEnd)
            }
        }
    }

    /**
     * Looks for a city whose name and state abbreviation both match. A missing city is inserted
     * only when the state already exists; this path never creates a state.
     */
    private fun getCodCid(jdbc: JdbcWrapper, json: ReceitaWsResult, dwfEntityFacade: EntityFacade, info: InfoReceitaFederal): BigDecimal? {
        var codCid = findCodeByQuery(
                jdbc,
                "SELECT CID.CODCID, CID.NOMECID FROM TSICID CID WHERE ignorecase(CID.NOMECID) LIKE ignorecase(?) AND EXISTS(SELECT 1 FROM TSIUFS UFS WHERE UFS.CODUF = CID.UF AND ignorecase(UFS.UF) LIKE ignorecase(?))",
                json.municipio, json.uf
        )
        if (codCid == null && StringUtils.getEmptyAsNull(json.municipio) != null &&
                StringUtils.getEmptyAsNull(json.uf) != null
        ) {

            val codUF = findCodeByQuery(
                    jdbc,
                    "SELECT CODUF, UF FROM TSIUFS WHERE ignorecase(UF) LIKE ignorecase(?)",
                    json.uf!!
            )

            if (codUF != null) {
                codCid = incluirCidade(dwfEntityFacade, json.municipio!!, codUF, info)
            }
        }
        return codCid
    }

    /**
     * Matches the neighborhood by name and inserts one if none matches and the reply has a
     * non-empty name.
     */
    private fun getCodBai(jdbc: JdbcWrapper, json: ReceitaWsResult, dwfEntityFacade: EntityFacade): BigDecimal? {
        var codBai = findCodeByQuery(
                jdbc,
                "SELECT CODBAI, NOMEBAI FROM TSIBAI WHERE ignorecase(NOMEBAI) LIKE ignorecase(?)",
                json.bairro
        )

        if (codBai == null && StringUtils.getEmptyAsNull(json.bairro) != null) {
            codBai = incluirBairro(dwfEntityFacade, json.bairro!!)
        }
        return codBai
    }

    /**
     * Splits the street on spaces and treats the first word as a possible address type, searched
     * first by TIPO and then by DESCRICAO. Example: "Rua das Flores" with a type matching "Rua"
     * gives tipoEnd from that row and nomeEnd "das Flores".
     */
    private fun getCodEnd(json: ReceitaWsResult, dwfEntityFacade: EntityFacade, jdbc: JdbcWrapper): BigDecimal? {
        if (StringUtils.isEmpty(json.logradouro))
            return null

        val partesLogradouro = json.logradouro!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var tipoEnd: String? = null
        val nomeEnd: String

        if (partesLogradouro.size > 1) {
            val tiposEnd = dwfEntityFacade.findByDynamicFinder(
                    FinderWrapper(
                            "TipoEndereco", "ignorecase(this.TIPO) = ignorecase(?)",
                            partesLogradouro[0]
                    )
            )

            var tipoEndEntity: PersistentLocalEntity? = null
            var tipoEndVO: DynamicVO? = null

            if (tiposEnd.isNotEmpty()) {
                tipoEndEntity = tiposEnd.iterator().next() as PersistentLocalEntity
                tipoEndVO = tipoEndEntity.valueObject as DynamicVO
                tipoEnd = tipoEndVO.asString("TIPO")
            } else {
                val tiposEndPorDescricao = dwfEntityFacade.findByDynamicFinder(
                        FinderWrapper(
                                "TipoEndereco", "ignorecase(this.DESCRICAO) = ignorecase(?)",
                                partesLogradouro[0]
                        )
                )

                if (tiposEndPorDescricao.isNotEmpty()) {
                    tipoEndEntity = tiposEndPorDescricao.iterator().next() as PersistentLocalEntity
                    tipoEndVO = tipoEndEntity.valueObject as DynamicVO
                    tipoEnd = tipoEndVO.asString("TIPO")
                }
            }

            // Runs whether or not a type was found, so the first word is always cut from the name
            // when the street has more than one part.
            nomeEnd = StringUtils.trim(json.logradouro!!.substring(
                    partesLogradouro[0].length,
                    json.logradouro!!.length
            ))
        } else {
            nomeEnd = StringUtils.trim(json.logradouro)
        }

        // Once a type is known, the match must also agree on TIPO; without one, the name alone
        // decides.
        var codEnd = if (tipoEnd == null) {
            findCodeByQuery(
                    jdbc,
                    "SELECT CODEND, NOMEEND FROM TSIEND WHERE ignorecase(NOMEEND) LIKE ignorecase(?)",
                    nomeEnd
            )
        } else {
            findCodeByQuery(
                    jdbc,
                    "SELECT CODEND, NOMEEND FROM TSIEND WHERE ignorecase(NOMEEND) LIKE ignorecase(?) AND ignorecase(TIPO) LIKE ignorecase(?)",
                    nomeEnd, tipoEnd
            )
        }

        // A street that is still unmatched is inserted with the derived name and type, which may
        // be null.
        if (codEnd == null) {
            codEnd = incluirEndereco(dwfEntityFacade, nomeEnd, tipoEnd)
        }
        return codEnd
    }

    /**
     * Keeps the digits of the part before the first "/" and adds the 55 prefix to numbers of 9 or
     * 10 digits that lack it. Example: "(11) 3456-7890 / (11) 9999-0000" gives "1134567890", 10
     * digits, so "551134567890". A phone with no digits comes back as "".
     */
    private fun getTelefone(json: ReceitaWsResult): String? {
        var telefone: String? = null

        if (json.telefone != null) {
            val dirtyTelefone = if (json.telefone!!.indexOf("/") > -1) {
                json.telefone!!.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].replace("\\D".toRegex(), "")
            } else {
                json.telefone!!.replace("\\D".toRegex(), "")
            }

            telefone = dirtyTelefone

            if (!StringUtils.isEmpty(telefone)
                    && StringUtils.trim(telefone).length > 8
                    && StringUtils.trim(telefone).length < 11
                    && !telefone.startsWith("55")
            ) {
                telefone = "55$telefone"
            }
        }
        return telefone
    }

    /**
     * Cuts the company name to the RAZAOSOCIAL column size when that size is known and exceeded;
     * for example, size 40 and a 55-character name keep the first 40 characters.
     */
    private fun getRazaoSocial(sizeRazaoSocial: Int, json: ReceitaWsResult, sizeNomeParc: Int): String? {
        return if (sizeRazaoSocial > 0 && json.nome?.length ?: 0 > sizeRazaoSocial) {
            json.nome?.substring(0, sizeRazaoSocial)
        } else json.nome
    }

    /**
     * A non-null trade name longer than a known NOMEPARC size is cut to that size; for example,
     * size 40 and 60 characters keep the first 40.
     */
    private fun getNomeParc(json: ReceitaWsResult, razaoParc: String?, sizeNomeParc: Int): String? {
        return when {
            // Only a null trade name falls back to the company name, cut to the NOMEPARC size. An
            // empty one is returned as is.
            json.fantasia == null -> razaoParc?.let { if (sizeNomeParc > 0) it.take(sizeNomeParc) else it }
            sizeNomeParc > 0 && json.fantasia?.length ?: 0 > sizeNomeParc -> json.fantasia?.substring(0, sizeNomeParc)
            else -> json.fantasia
        }
    }

    /**
     * Runs the query with every argument wrapped in '%', so matching is by substring, and returns
     * the code of the row with the shortest trimmed name. Example: for "Centro", rows "Centro
     * Histórico" and "Centro" yield the code of "Centro". The comparator treats names of equal
     * trimmed length as the same key, so a later row replaces an earlier one of the same length.
     * Returns null when no row matches, or when an argument is null or blank.
     */
    @Throws(Exception::class)
    private fun findCodeByQuery(jdbc: JdbcWrapper, query: String, vararg strArg: String?): BigDecimal? {
        if (strArg.any { StringUtils.getEmptyAsNull(it) == null }) return null
        // Ordena pelo tamanho do nome, priorizando o mais curto
        val codigosPorNome = TreeMap<String, BigDecimal> { nome1, nome2 ->
            nome1.trim { it <= ' ' }.length - nome2.trim { it <= ' ' }.length
        }

        var sql: NativeSql? = null
        var rs: ResultSet? = null

        try {
            sql = NativeSql(jdbc)
            sql.appendSql(query)

            for (i in strArg.indices) {
                // Arguments are bound in the order given, so they must follow the order of the
                // placeholders in the query.
                sql.addParameter("%" + strArg[i] + "%")
            }

            rs = sql.executeQuery()

            // Each query must select the code as column 1 and the name as column 2, because the
            // map is keyed by the name.
            while (rs!!.next()) {
                codigosPorNome[rs.getString(2)] = rs.getBigDecimal(1)
            }
        } finally {
            // Runs even when the query throws, so the result set and statement are released on
            // every path.
            JdbcUtils.closeResultSet(rs)
            NativeSql.releaseResources(sql)
        }

        // The first entry of the length-ordered map is the shortest name; an empty map gives null.
        return codigosPorNome.entries.firstOrNull()?.value
    }

    class InfoReceitaFederal {

        private val dadosReceita: MutableMap<String, Any?> = LinkedHashMap()
        private var msgAlertaBuilder: StringBuilder? = null

        var temErro = false
        var temAlerta = false
            set(alerta) {
                field = alerta
                msgAlertaBuilder = StringBuilder()
            }

        var msgErro: String? = null

        val todosCampos: Set<String>
            get() = dadosReceita.keys



        fun add(nome:String, value:Any?){
            dadosReceita[nome] = value
        }

        operator fun get(nomeCampo: String): Any? = dadosReceita[nomeCampo]

        /**
         * Appends with no separator, so successive alerts run together.
         */
        fun setMsgAlerta(msg: String) {
            msgAlertaBuilder?.append(msg)
        }

        val msgAlerta: String
            get() = msgAlertaBuilder?.toString() ?: ""
    }

    /**
     * Filled by Gson, which matches JSON keys to these property names; the private constructor
     * stops other code from creating instances.
     */
    class ReceitaWsResult private constructor() {
        internal var nome: String? = null
        internal var fantasia: String? = null
        internal var cnpj: String? = null
        internal var bairro: String? = null
        internal var logradouro: String? = null
        internal var numero: String? = null
        internal var complemento: String? = null
        internal var cep: String? = null
        internal var municipio: String? = null
        internal var uf: String? = null
        internal var telefone: String? = null
        internal var status: String? = null
        internal var message: String? = null
    }

}
