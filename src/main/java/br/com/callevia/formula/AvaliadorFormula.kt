package br.com.callevia.formula

import br.com.meldaria.jape.dao.EntityDAO
import br.com.meldaria.jape.dao.EntityPropertyDescriptor
import br.com.meldaria.jape.vo.DynamicVO
import br.com.meldaria.modelcore.comercial.CompiledFormula
import br.com.meldaria.modelcore.comercial.processors.IFProcessor
import br.com.meldaria.modelcore.comercial.processors.PrintModelFunctions
import br.com.meldaria.modelcore.construtor.expressoes.FuncoesImplementadas
import br.com.meldaria.modelcore.construtor.expressoes.FuncoesNaoImplementadas
import br.com.meldaria.modelcore.construtor.expressoes.ManutencaoVariaveis
import br.com.meldaria.modelcore.ctbz.model.FuncoesContabilizacao
import br.com.meldaria.modelcore.util.NumberFunctions

import bsh.EvalError
import bsh.Interpreter

import com.meldaria.util.ExceptionIterator
import com.meldaria.util.StringUtils
import com.meldaria.util.TimeUtils
import com.meldaria.util.regex.Regex
import com.meldaria.util.regex.RegexMatcher

import java.math.BigDecimal
import java.sql.ResultSet
import java.sql.ResultSetMetaData
import java.sql.Timestamp
import java.sql.Types
import java.util.Date
import java.util.HashMap
import java.util.regex.Pattern

class AvaliadorFormula {

    /**
     * A single interpreter holds every variable, type and compiled formula for this instance.
     * Values set through set or instantiateType are visible to all formulas evaluated afterwards.
     */
    private val bsh = Interpreter()
    private val formulasCompiladas = mutableMapOf<String, CompiledFormula>()
    private val regexAspasSimples = Regex.compile("'", Pattern.CASE_INSENSITIVE or Pattern.DOTALL)

    val setRegisteredTypes = mutableSetOf<String>()
    val mapAlias: MutableMap<String, String> = HashMap()
    private var staticFuncionsRegistered = false

    /**
     * Repassado ao `IFProcessor` na preparação das fórmulas.
     */
    var useEqualsResolver = false

    init {
        try {
            bsh.set("__snkUseFormulaCompatibility", true)
        } catch (e: EvalError) {
            throw IllegalStateException("Não foi possível setar a veriável __snkUseFormulaCompatibility.", e)
        }
    }

    /**
     * Realiza a avaliação da fórmula utilizando o interpretador BeanShell.
     *
     * @param formula Formula (Script) que se deseja executar.
     * @param useFormulaCompatibility `true` para ativar a variável
     * `__snkUseFormulaCompatibility` durante a avaliação.
     */
    fun avalia(formula: String?, useFormulaCompatibility: Boolean = true): Any? {
        // Static helpers are registered lazily, once per instance, before the first evaluation.
        assertStaticFunctionsRegistered()

        // Tratamento da fórmula
        val formulaIn = StringUtils.getEmptyAsNull(formula) ?: return null

        return try {
            // With the flag off, the variable is set to null rather than false. The finally block
            // always restores true, the same value the constructor sets.
            bsh.set("__snkUseFormulaCompatibility", if (useFormulaCompatibility) true else null)

            // The cache is keyed by the raw formula text. useEqualsResolver is read only at first
            // compile, so changing it later does not affect formulas already cached. Compilation
            // failures are not cached.
            val cf = formulasCompiladas[formulaIn] ?: compile(formulaIn).also {
                formulasCompiladas[formulaIn] = it
            }

            return try {
                cf.evaluate()
            } catch (e: Exception) {
                // Only failures caused by an EvalError are wrapped with the formula text. Any
                // other exception is rethrown unchanged.
                if (ExceptionIterator.isCausedBy(e, EvalError::class.java)) {
                    e.printStackTrace()
                    if (cf is SourceCompiledFormula)
                        dumpVariables(cf, e)
                    throw Exception("Erro ao avaliar a fórmula: $formula\n\nMensagem do avaliador: ${e.cause?.message}")
                }
                throw e
            }
        } finally {
            bsh.set("__snkUseFormulaCompatibility", true)
        }
    }

    /**
     * Scans the generated source for identifiers and evaluates each dotted prefix in turn ("a",
     * then "a.b"). It prints the first prefix that fails. Other error messages are ignored.
     */
    private fun dumpVariables(cf: SourceCompiledFormula, e: Exception) {
        // Só trata erros de variável não declarada (undefined variable)
        if (!(StringUtils.getNullAsEmpty(e.cause?.message).indexOf("undefined variable") != -1)) {
            return
        }
        val script = """return new ${CompiledFormula::class.java.name}(){
   public Object evaluate(){
 return {campo} ;
}
}"""
        val mFieldsScript = regexFieldsScript.matcher(cf.source)
        var item: String?
        while ((getItem(mFieldsScript).also { item = it }) != null) {
            // "a.b" becomes ["a", "b"]. Trailing empty parts from a final '.' are dropped.
            val queCampo = item!!.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            var nome: String? = null
            // The catch sits outside the prefix loop, so each item stops at its first failing
            // prefix.
            try {
                for (campo in queCampo) {
                    nome = if (nome == null) campo else nome + '.' + campo
                    val o = bsh.eval(script.replace("{campo}", nome!!))
                    (o as CompiledFormula).evaluate()
                }
            } catch (ex: Exception) {
                println("Variável/Campo não declarado ou iniciado: '$nome'")
            }
        }
    }

    /**
     * The matcher keeps its position between calls, so each call returns the next usable token.
     * Returns null once the source is exhausted.
     */
    private fun getItem(mFieldsScript: RegexMatcher): String? {
        var item: String? = null
        while (mFieldsScript.find()) {
            item = mFieldsScript.group()
            // Quoted or dotted fragments and tokens ending in '(' are skipped, and so are numbers
            // and the wrapper keywords from the ignore list. The trimmed form is used only for
            // these checks; the untrimmed match is returned.
            if (isItemValid(item!!.trim { it <= ' ' })) {
                val mIgnored = regexIgnoredMatch.matcher(item!!.trim { it <= ' ' })
                if (!mIgnored.matches()) {
                    return item
                }
            }
        }
        return null
    }

    private fun assertStaticFunctionsRegistered() {
        if (!staticFuncionsRegistered)
            registryAllStaticFunctions()
    }

    /**
     * Instancia um objeto do tipo `typeName`, definindo
     * seus atributos com os mesmos nomes dos campos
     * retornados na query contida em `rsmd`, e definindo
     * seus valores com os recuperados por `rset`.
     *
     * @param typeName Nome do tipo a ser registrado.
     * @param rsmd Metadados com os campos de interesse.
     * @param rset Registros dos campos de interesse.
     */
    fun instantiateType(
        typeName: String,
        rsmd: ResultSetMetaData,
        rset: ResultSet
    ) {
        ProcessorUtils.instantiateType(typeName, rsmd, rset, bsh, null)
    }

    /**
     * Instancia um objeto do tipo `typeName`, definindo
     * seus atributos com os mesmos nomes dos campos
     * retornados na query contida em `rsmd`, e definindo
     * seus valores com os recuperados por `rset`.
     *
     * @param typeName Nome do tipo a ser registrado.
     * @param rsmd Metadados com os campos de interesse.
     * @param rset Registros dos campos de interesse.
     * @param regInfo RegistryInfo a ser preenchido.
     */
    fun instantiateType(
        typeName: String,
        rsmd: ResultSetMetaData,
        rset: ResultSet,
        regInfo: ProcessorUtils.RegistryInfo
    ) {
        ProcessorUtils.instantiateType(typeName, rsmd, rset, bsh, regInfo)
    }

    /**
     * Instancia um objeto do tipo `typeName`, definindo
     * seus atributos com os campos de `dao`, e definindo
     * seus valores com os contidos em `vo`.
     *
     * @param typeName Nome do tipo a ser registrado.
     * @param dao EntityDAO para extrair os tipos dos campos.
     * @param vo DynamicVO com os valores dos campos de interesse.
     * @param regInfo RegistryInfo a ser preenchido.
     */
    fun instantiateType(
        typeName: String,
        dao: EntityDAO,
        vo: DynamicVO,
        regInfo: ProcessorUtils.RegistryInfo
    ) {
        ProcessorUtils.instantiateType(typeName, dao, vo, bsh, regInfo)
    }

    /**
     * Instancia um objeto do tipo `typeName`, definindo
     * seus atributos com os campos de `dao`, e definindo
     * seus valores com os contidos em `vo`.
     *
     * @param typeName Nome do tipo a ser registrado.
     * @param dao EntityDAO para extrair os tipos dos campos.
     * @param vo DynamicVO com os valores dos campos de interesse.
     */
    fun instantiateType(typeName: String, dao: EntityDAO, vo: DynamicVO) {
        ProcessorUtils.instantiateType(typeName, dao, vo, bsh)
    }

    fun instantiateTypeBsh2(typeName: String, vo: DynamicVO) {
        // CLASS_typeName must already have been declared by registryTypeBsh2 for the same
        // typeName.
        val instance = bsh.eval("return new CLASS_$typeName();")
        val clazz: Class<*> = instance.javaClass
        // Only public fields are filled. Each value is also bound as a top-level variable, so
        // formulas can use the bare column name. Fields of other types keep their defaults.
        val fields = clazz.fields
        for (f in fields) {
            val fType = f.type
            if (Double::class.javaPrimitiveType == fType) {
                val value = vo.asDouble(f.name)
                f[instance] = value
                bsh[f.name] = value
            } else if (Int::class.javaPrimitiveType == fType) {
                val value = vo.asInt(f.name)
                f[instance] = value
                bsh[f.name] = value
            } else if (Long::class.javaPrimitiveType == fType) {
                // A null becomes zero, and any fractional part is truncated by toLong.
                val value = vo.asBigDecimalOrZero(f.name).toLong()
                f[instance] = value
                bsh[f.name] = value
            } else if (Timestamp::class.java == fType) {
                val value = vo.asTimestamp(f.name)
                f[instance] = value
                bsh[f.name] = value
            } else if (String::class.java == fType) {
                // A null string is stored as "", never null.
                val value = vo.asString(f.name) ?: ""
                f[instance] = value
                bsh[f.name] = value
            }
        }
    }

    fun instantiateTypeBsh2(
        typeName: String,
        rset: ResultSet
    ) {
        val instance = bsh.eval("return new CLASS_$typeName();")
        val clazz: Class<*> = instance.javaClass

        val fields = clazz.fields
        for (f in fields) {
            val fType = f.type
            if (Double::class.javaPrimitiveType == fType) {
                // JDBC getDouble, getInt and getLong return 0 for SQL NULL. getTimestamp returns
                // null.
                val value = rset.getDouble(f.name)
                f[instance] = value
                bsh[f.name] = value
            } else if (Int::class.javaPrimitiveType == fType) {
                val value = rset.getInt(f.name)
                f[instance] = value
                bsh[f.name] = value
            } else if (Long::class.javaPrimitiveType == fType) {
                val value = rset.getLong(f.name)
                f[instance] = value
                bsh[f.name] = value
            } else if (Timestamp::class.java == fType) {
                val value = rset.getTimestamp(f.name)
                f[instance] = value
                bsh[f.name] = value
            } else if (String::class.java == fType) {
                val value = rset.getString(f.name) ?: ""
                f[instance] = value
                bsh[f.name] = value
            }
        }
        // Unlike the DynamicVO overload, the instance itself is also bound under typeName.
        bsh[typeName] = instance
    }

    fun registryAllInstanceFunctions() {
        registryInstanceFunctions(ManutencaoVariaveis("VARS_BANC"))
    }

    fun registryAllStaticFunctions() {
        registryStaticFunctions(StringUtils::class.java)
        registryStaticFunctions(TimeUtils::class.java)
        registryStaticFunctions(PrintModelFunctions::class.java)
        registryStaticFunctions(NumberFunctions::class.java)
        registryStaticFunctions(FuncoesContabilizacao::class.java)
        registryStaticFunctions(FuncoesImplementadas::class.java)
        registryStaticFunctions(FuncoesNaoImplementadas::class.java)
        staticFuncionsRegistered = true
    }

    fun registryInstanceFunctions(
        delegate: Any
    ) {
        ProcessorUtils.registryInstanceFunctions(delegate, bsh)
    }

    fun registryStaticFunctions(
        delegateClass: Class<*>
    ) {
        ProcessorUtils.registryStaticFunctions(delegateClass, bsh)
    }

    /**
     * Registra o tipo `typeName`, definindo
     * seus atributos com os mesmos nomes dos campos
     * retornados pela query de `rsmd`.
     *
     * @param typeName Nome do tipo a ser registrado.
     * @param rsmd Metadados com os campos de interesse.
     */
    fun registryType(
        typeName: String,
        rsmd: ResultSetMetaData
    ) {
        registryType(typeName, rsmd, true)
    }

    /**
     * Registra o tipo `typeName`, definindo
     * seus atributos com os mesmos nomes dos campos
     * retornados pela query de `rsmd`.
     *
     * @param typeName Nome do tipo a ser registrado.
     * @param rsmd Metadados com os campos de interesse.
     * @param overrideType Indica se o tipo deve ser
     * substituído, caso já exista no registro. Defina
     * como `false` para evitar esta redefinição.
     */
    fun registryType(
        typeName: String,
        rsmd: ResultSetMetaData,
        overrideType: Boolean
    ) {
        registryType(typeName, rsmd, overrideType, null)
    }

    /**
     * Registra o tipo `typeName`, definindo
     * seus atributos com os mesmos nomes dos campos
     * retornados pela query de `rsmd`.
     *
     * @param typeName Nome do tipo a ser registrado.
     * @param rsmd Metadados com os campos de interesse.
     * @param overrideType Indica se o tipo deve ser
     * substituído, caso já exista no registro. Defina
     * como `false` para evitar esta redefinição.
     * @param regInfo Dados sobre os tipos registrados.
     */
    fun registryType(
        typeName: String,
        rsmd: ResultSetMetaData,
        overrideType: Boolean,
        regInfo: ProcessorUtils.RegistryInfo?
    ) {
        // Se tem o tipo TipoA e for registrado novamente, irá substituir o anterior.
        if (overrideType || !setRegisteredTypes.contains(typeName)) {
            // Precisa fazer o De/Para dos alias
            for (i in 1..rsmd.columnCount) {
                val alias = rsmd.getColumnLabel(i)
                val aliasIn = ProcessorUtils.processColumnLabel(alias)
                // The key is the processed label and the value is the original label. A later
                // label that processes to the same key overwrites the earlier one.
                mapAlias[aliasIn] = alias
            }
            ProcessorUtils.registryType(typeName, rsmd, bsh, regInfo)
            setRegisteredTypes += typeName
        }
    }

    /**
     * Registra o tipo `typeName` utilizando
     * o `EntityDAO` informado para identificar
     * os campos com nomes.
     *
     * @param typeName Nome do tipo a ser registrado.
     * @param dao EntitydDAO configurado na entidade.
     * @param regInfo RegistryInfo a ser preenchido, com os
     * tipos registrados.
     */
    fun registryType(typeName: String, dao: EntityDAO, regInfo: ProcessorUtils.RegistryInfo) {
        // The EntityDAO overloads always register, whether or not the name is already in
        // setRegisteredTypes.
        setRegisteredTypes += typeName
        ProcessorUtils.registryType(typeName, dao, bsh, regInfo)
    }

    /**
     * Registra o tipo `typeName` utilizando
     * o `EntityDAO` informado para identificar
     * os campos com nomes.
     *
     * @param typeName Nome do tipo a ser registrado.
     * @param dao EntitydDAO configurado na entidade.
     */
    fun registryType(
        typeName: String,
        dao: EntityDAO
    ) {
        setRegisteredTypes += typeName
        ProcessorUtils.registryType(typeName, dao, bsh)
    }

    fun registryTypeBsh2(
        typeName: String,
        dao: EntityDAO
    ) {
        val sqlProvider = dao.sqlProvider
        @Suppress("UNCHECKED_CAST")
        val fieldsByName = sqlProvider.allFieldsByName as Map<String, EntityPropertyDescriptor>

        val classScript = StringBuilder()
        // Declara uma classe BeanShell com um campo público por coluna
        val className = "CLASS_$typeName"
        classScript.append("public class ").append(className).append("{\n")
        for ((fieldName, epd) in fieldsByName) {
            val cmd = epd.columnMetadata
            // Tipo Jape da coluna
            when (cmd.japeType) {
                0 -> classScript.append("public java.sql.Timestamp $fieldName;\n")
                1 -> classScript.append("public String $fieldName;\n")
                2 -> when (cmd.sqlDataType) {
                    Types.FLOAT, Types.REAL, Types.DOUBLE, Types.DECIMAL -> classScript.append("public double $fieldName;\n")
                    else -> {
                        // Any 9-digit decimal fits in an int, because int holds up to
                        // 2,147,483,647. A size of 10 or more gets a long. Columns with a japeType
                        // not listed here get no field.
                        if (cmd.getColumnSize() > 9) classScript
                            .append("public long $fieldName;\n")
                        else classScript
                            .append("public int $fieldName;\n")
                    }
                }
                else -> {}
            }
        }
        classScript.append("}\n")

        // Realiza a importação da classe no BSH
        bsh.eval(classScript.toString())
    }

    fun registryTypeBsh2(
        typeName: String,
        rsmd: ResultSetMetaData
    ) {
        val classScript = StringBuffer()
        // Declara uma classe BeanShell com um campo público por coluna
        val className = "CLASS_$typeName"
        classScript.append("public class ").append(className).append("{\n")
        val columnCount = rsmd.columnCount
        for (i in 1..columnCount) {
            val col = rsmd.getColumnLabel(i)
            // Throws ClassNotFoundException if the class name reported by the driver cannot be
            // loaded.
            val  type = Class.forName(rsmd.getColumnClassName(i))
            if (Number::class.java.isAssignableFrom(type)) {
                // A non-zero scale gives a double. Otherwise precision 9 or less gives an int, and
                // above 9 a long. Column classes that are not Number, Date or String get no field.
                if (rsmd.getScale(i) != 0) classScript.append("public double ")
                    .append(col) else if (rsmd.getPrecision(i) <= 9) classScript
                    .append("public int ").append(
                        col
                    ) else classScript
                    .append("public long ").append(col)
                classScript.append(";\n")
            } else if (Date::class.java.isAssignableFrom(type)) {
                classScript.append("public java.sql.Timestamp ").append(col)
                classScript.append(";\n")
            } else if (String::class.java.isAssignableFrom(type)) {
                classScript.append("public String ").append(col)
                classScript.append(";\n")
            }
        }
        classScript.append("}\n")

        // Realiza a importação da classe no BSH
        bsh.eval(classScript.toString())
    }

    fun set(name: String, value: Any) {
        bsh[name] = value
    }

    fun setPlainFields(obj: Any, type: Class<*>) {
        val fields = type.declaredFields
        for (f in fields) {
            val name = f.name
            // permite ler campos privados
            f.isAccessible = true
            val clazz = f.type
            val value = f[obj]
            if (Int::class.javaPrimitiveType == clazz) bsh[name] = if (value == null) 0 else value as Int
            else if (Double::class.javaPrimitiveType == clazz || BigDecimal::class.java == clazz) bsh[name] =
                if (value == null) 0.0 else (value as Number).toDouble()
            else bsh[name] = value
        }
    }

    private fun compile(formula: String): CompiledFormula {
        val preparedFormula = preparaFormula(formula)
        // The prepared formula becomes the body of an anonymous CompiledFormula. Its variables are
        // resolved in the shared interpreter at evaluation time, not at compile time.
        val script = """return new ${CompiledFormula::class.java.name}(){
   public Object evaluate(){
 $preparedFormula
}
}"""
        return try {
            val o = bsh.eval(script)
            // The generated source is kept so dumpVariables can scan it after a failure.
            SourceCompiledFormula(script, o as CompiledFormula)
        } catch (e: EvalError) {
            // The message shows the formula as written by the user, not the generated script.
            throw Exception("__PRETTY_MSG__Erro ao compilar fórmula. Verifique a sintaxe:\n$formula", e)
        }
    }

    private fun preparaFormula(formula: String): String {
        // Unbalanced parentheses are rejected before any rewrite runs.
        if (StringUtils.isDelimitersBalanced(formula, '(', ')')) {
            var buf = StringBuffer(formula)
            StringUtils.replaceString("\n", " ", buf)
            StringUtils.replaceString("\t", " ", buf)
            StringUtils.replaceString("\r", " ", buf)
            // Double-quoted literals are taken out before the operator rewrites and restored at the
            // end, so text like "A OR B" or "&X" inside quotes is never rewritten.
            val stringLiterais = StringUtils.removeQuotes(buf, '"')
            trocaOperadores(buf)
            val ip = IFProcessor()
            ip.setUseEqualsResolver(useEqualsResolver)
            buf = StringBuffer(ip.run(buf.toString()))
            // This runs after trocaOperadores, so assignment markers come back as a single '=' and
            // are not turned into '=='.
            StringUtils.replaceString("[attrib]", "=", buf, true)
            // Remove o '&' que antecede as variáveis
            val mVariable = regexVariable.matcher(buf)
            // Only the leading '&' is removed each round, for example "&total.x" becomes
            // "total.x". After the reset the next remaining '&' is found.
            while (mVariable.find()) {
                buf.replace(mVariable.start(), mVariable.start() + 1, "")
                mVariable.reset()
            }
            val matcher = regexVariable.matcher(buf)
            replaceWithRegex(buf, matcher, "")
            StringUtils.rollbackTokens(buf, stringLiterais, "S")
            return buf.toString()
        } else {
            throw Exception("Fórmula com parenteses desbalanceados.")
        }
    }

    private fun replaceWithRegex(buf: StringBuffer, m: RegexMatcher, replaceWith: String) {
        // The matcher is reset after every replacement because the buffer length has changed. The
        // loop only ends when nothing matches, so the replacement text must not itself match the
        // pattern.
        while (m.find()) {
            buf.replace(
                m.start(),
                m.end(),
                replaceWith
            )
            m.reset()
        }
    }

    private fun replaceWithRegex(buf: StringBuffer, m: RegexMatcher, replaceWith: String, group: Int) {
        while (m.find()) {
            buf.replace(
                m.start(
                    group
                ),
                m.end(
                    group
                ),
                replaceWith
            )
            m.reset()
        }
    }

    private fun trocaOperadores(input: StringBuffer) {
        // "<>" and "#" must become "!=" before the '=' rule runs. The character class there
        // excludes a preceding '!', so the new '=' is not doubled.
        replaceWithRegex(input, regexOPDiferente.matcher(input), "!=")
        replaceWithRegex(input, regexOPAnd.matcher(input), "&&")
        replaceWithRegex(input, regexOPOr.matcher(input), "||")
        replaceWithRegex(input, regexOPNot.matcher(input), "!")
        // Only capture group 1 is replaced, so the neighbouring characters stay. For example "a=b"
        // becomes "a==b". An '=' at the very start or end of the text has no neighbour to match
        // and is left as it is.
        replaceWithRegex(input, regexOPIgual.matcher(input), "==", 1)
    }

    private fun isItemValid(group: String): Boolean {
        var isValid = true
        if (group.startsWith("'") || group.startsWith("\"") || group.startsWith(".") || group.endsWith("'")
            || group.endsWith("\"") || group.endsWith(".") || group.endsWith("(")
        ) {
            isValid = false
        }
        return isValid
    }

    class SourceCompiledFormula(val source: String, private val delegate: CompiledFormula) : CompiledFormula {
        override fun evaluate(): Any? {
            return delegate.evaluate()
        }
    }

    companion object {
        private val regexOPAnd = Regex.compile("\\bAND\\b|\\.AND\\.", Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
        private val regexOPDiferente = Regex.compile("<>|#", Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
        private val regexOPNot = Regex.compile("\\bNOT\\b", Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
        private val regexOPOr = Regex.compile("\\bOR\\b|\\.OR\\.", Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
        private val regexVariable = Regex.compile("&\\w+(\\.\\w+)?", Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
        private val regexOPIgual = Regex.compile("[^!><=](=)[^=]", Pattern.CASE_INSENSITIVE or Pattern.DOTALL)
        /**
         * The first alternative matches dotted names such as "a.b". The second matches single
         * words. Surrounding quotes, dots and spaces are included so isItemValid can reject them.
         */
        private val regexFieldsScript = Regex.compile("\\s*[.'\"]*\\w+\\.\\w+[(.'\"]*\\s*|\\s*['\".]*\\w+[(.'\"]*\\s*")
        private val regexIgnoredMatch = Regex.compile("(\\d+.\\d)|\\d+|return|new|Object|__blk_")
    }
}
