// Stand-in for the host platform's TransactionContext: the transaction an event commits.
package br.com.meldaria.jape.event;

public class TransactionContext {
}
