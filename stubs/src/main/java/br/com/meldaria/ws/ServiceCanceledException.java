// Stand-in for the host platform's ServiceCanceledException: a service call the client is asked to repeat.
package br.com.meldaria.ws;

public class ServiceCanceledException extends Exception {
    public ServiceCanceledException() {
        super("Serviço cancelado");
    }
}
