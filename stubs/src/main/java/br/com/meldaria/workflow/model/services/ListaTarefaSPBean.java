// Stand-in for the host platform's task list service: here only the class its messages are bundled with.
package br.com.meldaria.workflow.model.services;

public class ListaTarefaSPBean {
}
