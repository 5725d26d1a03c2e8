/*
 * Generates BeanShell classes and factories from query metadata or an entity DAO's fields, fills
 * instances of them with values, and exposes Java methods as script functions. For a given type
 * name, a registryType overload must run before any instantiateType overload. registryType
 * evaluates a class named CLASS_ plus the type name, and stores a typeName_fields map and a
 * typeName_factory ITypeFactory in the interpreter. instantiateType then reads each value, sets it
 * as an interpreter variable under its alias, and collects the values in a map keyed the same way.
 * It passes that map to the stored factory, whose generated body reads each field with mdata.get.
 * RegistryInfo carries the aliases, reference paths, calculated fields and forced-integer fields,
 * so both steps need the same settings for the keys to match.
 */
package br.com.callevia.formula;

import br.com.callevia.typeutils.StringUtilsKt;
import br.com.meldaria.jape.dao.DBColumnMetadata;
import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.dao.EntityPropertyDescriptor;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.processors.ITypeFactory;

import bsh.EvalError;
import bsh.Interpreter;

import com.meldaria.util.Pair;
import com.meldaria.util.StringUtils;
import com.meldaria.util.TimeUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class ProcessorUtils  {
    private ProcessorUtils() {
    }

    /**
     * Processa e insere no interpretador bsh, um campo com determinado alias
     */

    private static Pair instantiateFieldType(String fieldName, EntityPropertyDescriptor epd, Interpreter bsh, DynamicVO vo, RegistryInfo regInfo) throws Exception {
        // When an alias is registered for the field name, it becomes both the interpreter variable
        // name and the key returned to the caller; otherwise the field name is used unchanged.
        String fieldNameAlias = null;
        if (regInfo != null && regInfo.fieldAliases.containsKey(fieldName))
            fieldNameAlias = (String) regInfo.fieldAliases.get(fieldName);
        else
            fieldNameAlias = fieldName;

        Object fValue = null;
        DBColumnMetadata cmd = epd.getColumnMetadata();
        // The forced-integer check uses the original field name or path, not the alias, just as
        // writeScripedClassBody does, so the declared class field and the value's type agree.
        if (regInfo != null && regInfo.integerFields.contains(fieldName)) { //Forçar inteiro
            fValue = setNumber(fieldName, bsh, vo, fieldNameAlias, cmd);
        } else
            switch (cmd.getJapeType()) {
                case 0: //Data/hora
                    Timestamp tValue = vo.asTimestamp(fieldName);
                    fValue = tValue;
                    bsh.set(fieldNameAlias, tValue);
                    break;
                case 1: //Texto
                    String sValue;
                    // With useStringNullAsEmpty set, a null text value is passed through
                    // StringUtils.getNullAsEmpty before it reaches the script.
                    if (regInfo != null && regInfo.useStringNullAsEmpty)
                        sValue = StringUtils.getNullAsEmpty(vo.asString(fieldName));
                    else
                        sValue = vo.asString(fieldName);
                    fValue = sValue;
                    bsh.set(fieldNameAlias, sValue);
                    break;
                case 2: //Numérico
                    // Only FLOAT, REAL, DOUBLE and DECIMAL become Double. Every other numeric SQL
                    // type, NUMERIC included, goes through setNumber and becomes Integer or Long
                    // depending on column size.
                    switch (cmd.getSqlDataType()) {
                        case Types.FLOAT:
                        case Types.REAL:
                        case Types.DOUBLE:
                        case Types.DECIMAL:
                            Double dValue = vo.asDouble(fieldName);
                            fValue = dValue;
                            bsh.set(fieldNameAlias, dValue);
                            break;
                        default:
                            fValue = setNumber(fieldName, bsh, vo, fieldNameAlias, cmd);
                            break;
                    }
                    break;
            }
        // The first element is the alias, which the callers use as the key in the data map handed
        // to the factory.
        return new Pair(fieldNameAlias, fValue);
    }

    @NotNull
    private static Object setNumber(String fieldName, Interpreter bsh, DynamicVO vo, String fieldNameAlias, DBColumnMetadata cmd) throws EvalError {
        Object fValue;
        // Sizes up to 9 digits always fit in an int, whose maximum has 10 digits. For example,
        // size 12 is read as Long through asBigDecimalOrZero, while size 9 is read with asInt.
        if (cmd.getColumnSize() > 9) {
            Long lValue = vo.asBigDecimalOrZero(fieldName).longValue();
            fValue = lValue;
            bsh.set(fieldNameAlias, lValue);
        } else {
            Integer iValue = vo.asInt(fieldName);
            fValue = iValue;
            bsh.set(fieldNameAlias, iValue);
        }
        return fValue;
    }

    /**
     * Processa e insere no interpretador bsh uma instancia de um tipo criado a partir
     * de uma consulta.
     */
    public static Object instantiateType(String typeName, ResultSetMetaData rsmd, ResultSet rset, Interpreter bsh, RegistryInfo regInfo) throws Exception {
        String fieldNameAlias = null;
        Map<String, Object> fieldValues = new HashMap<String, Object>();
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            // Labels are normalized exactly as in registryType, so alias lookups and variable
            // names line up with the generated class fields.
            String col = processColumnLabel(rsmd.getColumnLabel(i));
            if (regInfo != null && regInfo.fieldAliases.containsKey(col))
                fieldNameAlias = (String) regInfo.fieldAliases.get(col);
            else
                fieldNameAlias = col;
            // The column's JDBC class name picks the branch. Columns that are neither Number, Date
            // nor String are skipped here, just as registryType leaves them out of the class.
            Class<?> type = Class.forName(rsmd.getColumnClassName(i));
            if (Number.class.isAssignableFrom(type)) { //É numérico

                if (!type.equals(Double.class) && !type.equals(Float.class)) { //Não é ponto flutuante

                    // A metadata scale of 0 is not trusted for BigDecimal columns: the value's own
                    // scale replaces it. A column reporting scale 0 whose current value is 12.50
                    // (scale 2) is therefore read as a Double.
                    int scale = rsmd.getScale(i);
                    if (BigDecimal.class.isAssignableFrom(type)) {
                        BigDecimal b = (rset != null) ? rset.getBigDecimal(i) : BigDecimal.ZERO;
                        if (b != null && scale == 0)
                            scale = b.scale();
                    }
                    if (scale == 0) { //É inteiro

                        // Precision up to 9 gives an Integer; JDBC getInt returns 0 for SQL NULL.
                        // Larger precision gives a Long, and a null BigDecimal becomes 0L.
                        if (rsmd.getPrecision(i) <= 9) { //precisão <= 9
                            Integer value = (rset != null) ? rset.getInt(i) : 0;
                            fieldValues.put(fieldNameAlias, value);
                            bsh.set(fieldNameAlias, value);
                        } else {
                            Long l = 0L;
                            if (rset != null) {
                                BigDecimal value = rset.getBigDecimal(i);
                                l = value == null ? 0L : value.longValue();
                            }
                            fieldValues.put(fieldNameAlias, l);
                            bsh.set(fieldNameAlias, l);
                        }
                    } else { //É ponto flutuante (decimais)
                        // A nonzero scale means decimals, read as Double; getDouble returns 0 for
                        // SQL NULL.
                        Double value = (rset != null) ? rset.getDouble(i) : 0D;
                        fieldValues.put(fieldNameAlias, value);
                        bsh.set(fieldNameAlias, value);
                    }
                } else {
                    // Double and Float columns are always read as Double, whatever their scale.
                    Double value = (rset != null) ? rset.getDouble(i) : 0D;
                    fieldValues.put(fieldNameAlias, value);
                    bsh.set(fieldNameAlias, value);
                }
            } else if (Date.class.isAssignableFrom(type)) {
                // Without a row, a fixed timestamp is used. A SQL NULL date is replaced by a
                // different fixed timestamp, so the script never receives null for a date.
                Timestamp value = (rset != null) ? rset.getTimestamp(i) : TimeUtils.buildTimestamp("01/01/1970");
                if (value == null)
                    value = TimeUtils.buildTimestamp("01/01/1900");
                fieldValues.put(fieldNameAlias, value);
                bsh.set(fieldNameAlias, value);
            } else if (String.class.isAssignableFrom(type)) {
                // With a row, getString can still yield null, which is passed on as is.
                String value = (rset != null) ? rset.getString(i) : "";
                fieldValues.put(fieldNameAlias, value);
                bsh.set(fieldNameAlias, value);
            }
        }
        // Calculated fields are resolved against the same ResultSet through resolverRs and added
        // after the columns. A name that clashes with a column overwrites that column's map entry.
        if (regInfo != null) {
            for (CalculatedField field : regInfo.calculatedFields) {
                Pair p = instantiateFieldType(field, rset, bsh);
                fieldValues.put(String.valueOf(p.getFirst()), p.getSecond());
            }
        }
        // This requires registryType to have already stored typeName_factory. The new instance is
        // also published in the interpreter under the bare type name.
        Object result = ((ITypeFactory) bsh.get(typeName + "_factory")).create(fieldValues);
        bsh.set(typeName, result);
        return result;
    }

    /**
     * Processa e insere no interpretador bsh um campo calculado do tipo {@link CalculatedField}
     * resolvendo o valor através de valores presentes num DynamicVO.
     */
    private static Pair instantiateFieldType(CalculatedField field, DynamicVO vo, Interpreter bsh) throws Exception {
        // Uses the DynamicVO resolver; the value is set in the interpreter under the field's name,
        // not an alias.
        Object value = field.getResolver().resolve(vo);
        bsh.set(field.getName(), value);
        return new Pair(field.getName(), value);
    }

    /**
     * Processa e insere no interpretador bsh um campo calculado do tipo {@link CalculatedField} resolvendo o valor através de valores presentes numa consulta.
     */
    private static Pair instantiateFieldType(CalculatedField field, ResultSet rset, Interpreter bsh) throws Exception {
        // Uses the ResultSet resolver given to the matching CalculatedField constructor.
        Object value = field.resolverRs.resolve(rset);
        bsh.set(field.getName(), value);
        return new Pair(field.getName(), value);
    }

    /**
     * instancia o tipo definido por 'typeName' a partir do resultado da importação do DynamicVO.
     */
    public static Object instantiateType(String typeName, EntityDAO dao, DynamicVO vo, Interpreter bsh) throws Exception {
        // A null regInfo means no aliases, no forced integers, and no reference or calculated
        // fields.
        return instantiateType(typeName, dao, vo, bsh, null);
    }

    /**
     * instancia o tipo definido por 'typeName' a partir do resultado da importação do DynamicVO.
     *
     * @throws Exception
     */
    public static Object instantiateType(String typeName, EntityDAO dao, DynamicVO vo, Interpreter bsh, RegistryInfo regInfo) throws Exception {
        // Reads the same field map that registryType(dao) iterates, so the keys produced here
        // match the factory's mdata.get names.
        Map<?, ?> fieldsByName = dao.getSQLProvider().getAllFieldsByName();
        Map<String, Object> fieldValues = new HashMap<String, Object>();

        for (Map.Entry<?, ?> entry : fieldsByName.entrySet()) {
            String fieldName = (String) entry.getKey();
            EntityPropertyDescriptor epd = (EntityPropertyDescriptor) entry.getValue();
            Pair nameAndValue = instantiateFieldType(fieldName, epd, bsh, vo, regInfo);
            fieldValues.put(String.valueOf(nameAndValue.getFirst()), nameAndValue.getSecond());
        }
        if (regInfo != null) {
            // Reference fields are read from the VO under their full path, because
            // instantiateFieldType passes the path to the vo accessors.
            Iterator ite = regInfo.referenceFields.iterator();
            while (ite.hasNext()) {
                String fieldPath = (String) ite.next();
                EntityPropertyDescriptor refFieldEpd = dao.getEntityPropertyDescriptorByPath(fieldPath);
                Pair nameAndValue = instantiateFieldType(fieldPath, refFieldEpd, bsh, vo, regInfo);
                // registryType names the type's field after the alias, or else the referenced field.
                fieldValues.put(regInfo.fieldAliases.containsKey(fieldPath) ? String.valueOf(nameAndValue.getFirst()) : refFieldEpd.getField().getName(), nameAndValue.getSecond());

            }
            // Calculated fields are resolved last, so a calculated field sharing a key with an
            // earlier field replaces that value in the map.
            ite = regInfo.calculatedFields.iterator();
            while (ite.hasNext()) {
                CalculatedField field = (CalculatedField) ite.next();
                Pair nameAndValue = instantiateFieldType(field, vo, bsh);
                fieldValues.put(String.valueOf(nameAndValue.getFirst()), nameAndValue.getSecond());
            }
        }

        Object result = ((ITypeFactory) bsh.get(typeName + "_factory")).create(fieldValues);
        bsh.set(typeName, result);
        return result;
    }

    /**
     * These convenience overloads default useTypeNameAsPrefix to false and regInfo to null.
     */
    public static String registryType(String typeName, ResultSetMetaData rsmd, Interpreter bsh) throws Exception {
        return registryType(typeName, rsmd, bsh, false, null);
    }

    public static String registryType(String typeName, ResultSetMetaData rsmd, Interpreter bsh, RegistryInfo regInfo) throws Exception {
        return registryType(typeName, rsmd, bsh, false, regInfo);
    }

    public static String registryType(String typeName, ResultSetMetaData rsmd, Interpreter bsh, boolean useTypeNameAsPrefix) throws Exception {
        return registryType(typeName, rsmd, bsh, useTypeNameAsPrefix, null);
    }

    /**
     * registra no interpretador um tipo a partir dos campos de uma consulta
     *
     * @throws Exception
     */
    public static String registryType(String typeName, ResultSetMetaData rsmd, Interpreter bsh, boolean useTypeNameAsPrefix, RegistryInfo regInfo) throws Exception {
        // The field assignments in methodBody are reused twice: in the standalone create method
        // and, after token replacement, in the factory.
        StringBuilder classScript = new StringBuilder();
        StringBuilder methodBody = new StringBuilder();
        Map typeFields = new HashMap();
        Map fieldNames = new HashMap();
        String className = "CLASS_" + typeName;
        classScript.append("public class ").append(className).append("{\n");
        methodBody.append("obj = new ").append(className).append("();\n");
        for (int i = 1; i <= rsmd.getColumnCount(); i++) {
            // Aliases are looked up by the normalized label, so they must be registered under that
            // form, for example VLR_TOTAL rather than VLR TOTAL.
            String col = processColumnLabel(rsmd.getColumnLabel(i));
            Class<?> type = Class.forName(rsmd.getColumnClassName(i));
            if (regInfo != null && regInfo.fieldAliases.containsKey(col))
                col = (String) regInfo.fieldAliases.get(col);

            // Every numeric column is declared as Number, which accepts the Integer, Long or
            // Double that instantiateType later supplies.
            if (Number.class.isAssignableFrom(type)) {
                classScript.append("public Number ").append(col);
            } else if (Date.class.isAssignableFrom(type)) {
                classScript.append("public java.sql.Timestamp ").append(col);
            } else if (String.class.isAssignableFrom(type)) {
                classScript.append("public String ").append(col);
            } else
                continue;
            classScript.append(";\n");
            // With type ORDER and column QTY, this writes obj.QTY = __QTY;, or obj.QTY =
            // ORDER__QTY; when the prefix flag is set.
            methodBody.append("obj.").append(col).append(" = ").append(useTypeNameAsPrefix ? typeName : "").append("__").append(col).append(";\n");
            typeFields.put(useTypeNameAsPrefix ? typeName : col, null);
            // fieldNames drives the token replacement that turns these assignments into mdata.get
            // calls inside the factory.
            fieldNames.put(col, null);
        }
        // Calculated fields are declared with their own type string and appended after the query
        // columns.
        if (regInfo != null) {
            Iterator ite = regInfo.calculatedFields.iterator();
            while (ite.hasNext()) {
                CalculatedField field = (CalculatedField) ite.next();
                writeScripedClassBody(field, classScript, methodBody);
                typeFields.put(field.getName(), null);
                fieldNames.put(field.getName(), null);
            }
        }
        classScript.append("}\n");
        methodBody.append("return obj;");
        StringBuilder bufCreateMethod = new StringBuilder();
        // The create method fills obj from variables named __col, or typeName__col, that must be
        // visible in the script when it runs.
        bufCreateMethod.append("public Object create").append(className).append("(){\n");
        bufCreateMethod.append(methodBody.toString());
        bufCreateMethod.append("}\n");
        // With no interpreter, nothing is evaluated and only the script text is returned.
        if (bsh != null) {
            // The class is evaluated first because both the create method and the factory body
            // instantiate it.
            bsh.eval(classScript.toString());
            bsh.eval(bufCreateMethod.toString());
            bsh.set(typeName + "_fields", typeFields);
            StringBuilder bufFactory = new StringBuilder();
            bufFactory.append("return new ").append(ITypeFactory.class.getName()).append("(){\n");
            bufFactory.append("   public Object create(java.util.Map mdata){\n");
            bufFactory.append(methodBody.toString());
            bufFactory.append("}\n}\n");
            Iterator ite = fieldNames.entrySet().iterator();
            while (ite.hasNext()) {
                Map.Entry entry = (Map.Entry) ite.next();
                String fname = (String) entry.getKey();
                // The leading space, which comes from " = ", and the trailing semicolon bound the
                // token, so " __QTY;" cannot match " __QTY2;". For example, obj.QTY = __QTY;
                // becomes obj.QTY = mdata.get("QTY");.
                String toFind = " __" + fname + ";";
                String toReplace = " mdata.get(\"" + fname + "\");";
                StringUtilsKt.replaceString(toFind, toReplace, bufFactory, true);
                // With the prefix flag, the body holds ORDER__QTY tokens instead, so those are
                // rewritten to the same mdata.get call.
                if (useTypeNameAsPrefix) {
                    toFind = " " + typeName + "__" + fname + ";";
                    StringUtilsKt.replaceString(toFind, toReplace, bufFactory, true);
                }
            }

            // Evaluating the script returns the factory instance, which instantiateType later
            // fetches by the typeName_factory name.
            ITypeFactory factory = (ITypeFactory) bsh.eval(bufFactory.toString());
            bsh.set(typeName + "_factory", factory);
        }
        return classScript.toString() + "\n" + bufCreateMethod.toString();
    }

    /**
     * registra no interpretador um tipo a partir dos campos de um DAO
     */
    public static void registryType(String typeName, EntityDAO dao,
                                    Interpreter bsh) throws Exception {
        registryType(typeName, dao, bsh, null);
    }

    /**
     * registra no interpretador um tipo a partir dos campos de um DAO
     *
     * @throws Exception
     */
    public static void registryType(String typeName, EntityDAO dao,
                                    Interpreter bsh, RegistryInfo regInfo) throws Exception {
        // Uses the same field map as instantiateType(dao), so each key matches a value that method
        // puts in the data map.
        Map<?, ?> fieldsByName = dao.getSQLProvider().getAllFieldsByName();
        StringBuilder classScript = new StringBuilder();
        StringBuilder instanceBuilderScript = new StringBuilder();
        String className = "CLASS_" + typeName;
        Map typeFields = new HashMap();
        classScript.append("public class ").append(className).append("{\n");
        // Unlike the query overload, no standalone create method is generated; only the factory is
        // built.
        instanceBuilderScript.append("return new ").append(ITypeFactory.class.getName()).append("(){\n");
        instanceBuilderScript.append("   public Object create(java.util.Map mdata){\n");
        instanceBuilderScript.append("\t\t  obj = new ").append(className).append("();\n");

        Iterator ite = fieldsByName.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry entry = (Map.Entry) ite.next();
            String fname = (String) entry.getKey();
            // The alias names the declared field, while the original name is still passed below
            // for the forced-integer lookup and for the ALIAS description.
            if (regInfo != null && regInfo.fieldAliases.containsKey(fname))
                fname = (String) regInfo.fieldAliases.get(fname);
            EntityPropertyDescriptor epd = (EntityPropertyDescriptor) entry.getValue();
            // Only fields that received a declaration enter typeFields. Since typeFields also
            // drives the replacement, a skipped field leaves no unreplaced token behind.
            if (writeScripedClassBody(epd, (String) entry.getKey(), fname, classScript, instanceBuilderScript, regInfo))
                typeFields.put(fname, regInfo != null ? regInfo.getFieldDescription("ALIAS", (String) entry.getKey()) : null);
        }
        if (regInfo != null) {
            ite = regInfo.referenceFields.iterator();
            while (ite.hasNext()) {
                String fieldPath = (String) ite.next();
                // Every reference path must resolve to a descriptor; otherwise registration stops
                // with MGEModelException.
                EntityPropertyDescriptor refFieldEpd = dao.getEntityPropertyDescriptorByPath(fieldPath);
                if (refFieldEpd == null)
                    throw new MGEModelException("Erro Interno: 'fieldPath' não pode ser resolvido:" + fieldPath);
                // Without an alias, the field is named after the referenced descriptor's own field
                // name, not the whole path.
                String fieldName = refFieldEpd.getField().getName();
                if (regInfo.fieldAliases.containsKey(fieldPath))
                    fieldName = (String) regInfo.fieldAliases.get(fieldPath);
                if (writeScripedClassBody(refFieldEpd, fieldPath, fieldName, classScript, instanceBuilderScript, regInfo))
                    typeFields.put(fieldName, regInfo != null ? regInfo.getFieldDescription("REF", fieldPath) : null);

            }
            ite = regInfo.calculatedFields.iterator();
            while (ite.hasNext()) {
                CalculatedField field = (CalculatedField) ite.next();
                writeScripedClassBody(field, classScript, instanceBuilderScript);
                typeFields.put(field.getName(), regInfo != null ? regInfo.getFieldDescription("CALC", field.name) : null);
            }
        }
        classScript.append("}\n");
        // The class must exist in the interpreter before the factory script that instantiates it
        // is evaluated.
        bsh.eval(classScript.toString());
        // Closes the create method and the anonymous ITypeFactory, and makes create return the
        // filled object.
        instanceBuilderScript.append("return obj;\n}\n}\n");
        ite = typeFields.entrySet().iterator();
        while (ite.hasNext()) {
            Map.Entry entry = (Map.Entry) ite.next();
            String fname = (String) entry.getKey();
            // Each " __NAME;" token becomes " mdata.get("NAME");", so the factory reads values
            // from the map that instantiateType builds.
            String fieldName = " __" + fname + ";";
            String toReplace = " mdata.get(\"" + fname + "\");";
            StringUtilsKt.replaceString(fieldName, toReplace, instanceBuilderScript, true);
        }
        ITypeFactory factory = (ITypeFactory) bsh.eval(instanceBuilderScript.toString());
        // typeName_fields maps each field name to its registered description, or to null when
        // there is none.
        bsh.set(typeName + "_fields", typeFields);
        bsh.set(typeName + "_factory", factory);
    }

    /**
     * Writes the calculated field's type string verbatim as its declared script type.
     */
    private static void writeScripedClassBody(CalculatedField field, StringBuilder classScript, StringBuilder createMethodScript) {
        classScript.append("public ").append(field.getType()).append(" ");
        classScript.append(field.getName()).append(";\n");
        createMethodScript.append("obj.").append(field.getName()).append(" = ").append("__").append(field.getName()).append(";\n");
    }

    public static String processColumnLabel(String columnLabel) {
        // Spaces, dots and parentheses each become an underscore; for example, SUM(T.VLR) becomes
        // SUM_T_VLR_.
        return columnLabel.replace(" ", "_").replaceAll("\\.", "_").replaceAll("\\(|\\)", "_");
    }

    /**
     * Settings shared by registration and instantiation. Descriptions are stored under the keys
     * ALIAS_, REF_ or CALC_ followed by the field name, path or calculated name.
     */
    public static class RegistryInfo {
        /**
         * Keys are original field names, reference paths or normalized column labels; values are
         * the names used in the script.
         */
        private Map fieldAliases = new HashMap();
        private Collection referenceFields = new ArrayList();
        private Collection<CalculatedField> calculatedFields = new ArrayList<CalculatedField>();
        /**
         * Entries are matched against original field names or paths, never against aliases.
         */
        private Collection integerFields = new ArrayList();
        private boolean useStringNullAsEmpty;
        private Map fieldAliasesAndDescriptions = new HashMap();

        /**
         * The key is built from prefix and name; for example, ("REF", "A.B") reads the entry
         * REF_A.B, or null if none was given.
         */
        public String getFieldDescription(String prefix, String fieldName) {
            return (String) fieldAliasesAndDescriptions.get(prefix + "_" + fieldName);
        }

        public void addFieldAlias(String fieldName, String fieldAlias) {
            fieldAliases.put(fieldName, fieldAlias);
        }

        public void addFieldAlias(String fieldName, String fieldAlias, String description) {
            addFieldAlias(fieldName, fieldAlias);
            fieldAliasesAndDescriptions.put("ALIAS_" + fieldName, description);
        }

        public Map getFieldAliases() {
            return fieldAliases;
        }

        public Map getFieldAliasesAndDescriptions() {
            return fieldAliasesAndDescriptions;
        }

        public Collection getReferenceFields() {
            return referenceFields;
        }

        public Collection getCalculatedFields() {
            return calculatedFields;
        }

        public void addReferenceField(String refField) {
            referenceFields.add(refField);
        }

        public void addReferenceField(String refField, String description) {
            addReferenceField(refField);
            fieldAliasesAndDescriptions.put("REF_" + refField, description);
        }

        public void addCalculatedField(CalculatedField field) {
            calculatedFields.add(field);
        }

        public void addCalculatedField(CalculatedField field, String description) {
            addCalculatedField(field);
            fieldAliasesAndDescriptions.put("CALC_" + field.getName(), description);
        }

        public void addIntegerFields(String field) {
            integerFields.add(field);
        }

        public void setUseStringNullAsEmpty(boolean useStringNullAsEmpty) {
            this.useStringNullAsEmpty = useStringNullAsEmpty;
        }
    }

    /**
     * Depending on the constructor, only one of the two resolvers is set and the other stays null.
     * The DynamicVO path calls resolver, and the ResultSet path calls resolverRs.
     */
    public static class CalculatedField {
        private String name;
        /**
         * Script source type name, written as given into the generated class declaration.
         */
        private String type;
        private Resolver resolver;
        private ResolverRset resolverRs;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public Resolver getResolver() {
            return resolver;
        }

        public CalculatedField(String name, String type, Resolver resolver) {
            this.name = name;
            this.type = type;
            this.resolver = resolver;
        }

        public CalculatedField(String name, String type, ResolverRset rset) {
            this.name = name;
            this.type = type;
            this.resolverRs = rset;
        }

        /**
         * Resolve o valor de um campo calculado através de um DynamicVO
         */
        public interface Resolver {
            Object resolve(DynamicVO vo);
        }

        /**
         * Exceptions thrown while resolving propagate out of the ResultSet overload of
         * instantiateType.
         */
        public interface ResolverRset {
            Object resolve(ResultSet rset) throws Exception;
        }
    }


    /**
     * registra no interpretador os metodos
     * de uma determina instancia
     */
    public static Collection<String> registryInstanceFunctions(Object delegate,
                                                               Interpreter bsh) throws Exception {
        HashSet<String> declared = new HashSet<String>();
        Class delegateClass = delegate.getClass();
        // getMethods returns all public methods, inherited ones included, so methods declared on
        // Object also get wrappers.
        Method[] methods = delegateClass.getMethods();
        StringBuilder buf = new StringBuilder();
        // For a class a.b.Helper, the variable becomes refOf_a_b_Helper.
        String delegateVarName = "refOf_" + delegateClass.getName().replaceAll("\\.", "_");
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            String methodName = m.getName();
            // The set keeps each method name once, even when several overloads produce wrappers.
            declared.add(methodName);
            Class returnType = m.getReturnType();
            // The wrapper declares the Java return type's name, which is void for void methods,
            // and takes untyped parameters.
            buf.append("public ").append(returnType.getName())
                    .append(" ").append(methodName).append('(');
            StringBuilder paramList = handleMethod(buf, m, returnType);
            buf.append(delegateVarName).append('.').append(m.getName())
                    .append("(").append(paramList.toString()).append(");\n");
            buf.append("}\n");
        }
        // The wrappers reach the delegate through this interpreter variable.
        bsh.set(delegateVarName, delegate);
        bsh.eval(buf.toString());
        return declared;
    }

    @NotNull
    private static StringBuilder handleMethod(StringBuilder buf, Method m, Class returnType) {
        // For two parameters, this appends _p0,_p1 and the opening brace, then return for non-void
        // methods. The same list is returned so the caller can repeat it in the forwarded call.
        Class[] paramTypes = m.getParameterTypes();
        StringBuilder paramList = new StringBuilder();
        for (int j = 0; j < paramTypes.length; j++) {
            paramList.append('_').append('p').append(j);
            if (j + 1 < paramTypes.length)
                paramList.append(',');
        }
        buf.append(paramList.toString()).append("){\n");
        //Se o método não for do tipo void, é adicionado um return ao script
        if (!returnType.equals(Void.TYPE))
            buf.append("return ");
        return paramList;
    }

    /**
     * Returns false and writes nothing for jape types other than 0, 1 and 2. The type choices
     * mirror instantiateFieldType and setNumber so each declaration fits its value.
     */
    private static boolean writeScripedClassBody(EntityPropertyDescriptor epd, String originalName,
                                                 String fieldName, StringBuilder classScript,
                                                 StringBuilder createMethodScript, RegistryInfo regInfo) {
        DBColumnMetadata cmd = epd.getColumnMetadata();
        // Forced integers are named as instantiateFieldType reads them: the field or path, not its alias.
        if (regInfo != null && regInfo.integerFields.contains(originalName)) { //Forçar inteiro

            if (cmd.getColumnSize() > 9)
                classScript.append("public Long ").append(fieldName);
            else
                classScript.append("public Integer ").append(fieldName);
        } else
            switch (cmd.getJapeType()) {
                case 0: //Data/hora
                    classScript.append("public java.sql.Timestamp ").append(fieldName);
                    break;
                case 1: //Texto
                    classScript.append("public String ").append(fieldName);
                    break;
                case 2: //Numérico
                    switch (cmd.getSqlDataType()) {
                        case Types.FLOAT:
                        case Types.REAL:
                        case Types.DOUBLE:
                        case Types.DECIMAL:
                            classScript.append("public Double ").append(fieldName);
                            break;
                        default:
                            if (cmd.getColumnSize() > 9)
                                classScript.append("public Long ").append(fieldName);
                            else
                                classScript.append("public Integer ").append(fieldName);
                            break;
                    }
                    break;
                default:
                    return false;
            }
        classScript.append(";\n");
        // Written with the __ prefix so the callers' token replacement can turn it into an
        // mdata.get call.
        createMethodScript.append("obj.").append(fieldName).append(" = ").append("__").append(fieldName).append(";\n");
        return true;
    }

    public static Collection<String> registryStaticFunctions(Class delegateClass, Interpreter bsh) throws Exception {
        Method[] methods = delegateClass.getMethods();
        StringBuilder buf = new StringBuilder();
        HashSet<String> declared = new HashSet<String>();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            // Only static methods are wrapped; instance methods are ignored.
            if (Modifier.isStatic(m.getModifiers())) { //Método é estático
                String methodName = m.getName();
                declared.add(methodName);
                Class returnType = m.getReturnType();
                // Static wrappers always declare Object as their return type and call the method
                // through the class name, so no delegate variable is needed.
                buf.append("public Object ").append(methodName).append('(');
                StringBuilder paramList = handleMethod(buf, m, returnType);
                buf.append(delegateClass.getName()).append('.').append(m.getName())
                        .append("(").append(paramList.toString()).append(");\n");
                buf.append("}\n");
            }
        }
        bsh.eval(buf.toString());
        return declared;
    }
}
