-- Test data the tests read: dictionary rows of the BhLogExtensoes table and parameters.
INSERT INTO TDDCAM VALUES ('AD_BHLOGEXT', 'EXTENSAO', 'Extensão', 200), ('AD_BHLOGEXT', 'MENSAGEM', 'Mensagem', 4000);
INSERT INTO TDDOPC VALUES ('AD_BHLOGEXT', 'EXTENSAO', 'S', 'Sim'), ('AD_BHLOGEXT', 'EXTENSAO', 'N', 'Não');
INSERT INTO TSIPAR (CHAVE, DESCRICAO, NUMERICO, TEXTO, LOGICO) VALUES ('teste.numero', 'Número', 42.5, NULL, NULL),
    ('teste.texto', 'Texto', NULL, 'abc', NULL), ('teste.logico', 'Lógico', NULL, NULL, TRUE),
    ('teste.vazio', 'Parâmetro vazio', NULL, NULL, NULL);
