// Stand-in for the host platform's ServiceContext: one service call's request, response and session, current on the thread.
package br.com.meldaria.ws;

import br.com.meldaria.modelcore.auth.AuthenticationInfo;

import com.google.gson.JsonObject;
import com.meldaria.util.UIDGenerator;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

public class ServiceContext {
    private static final ThreadLocal<ServiceContext> CURRENT = new ThreadLocal<>();

    private final HttpServletRequest httpRequest;
    private final String transactionId = UIDGenerator.getNextID();
    private final Element bodyElement = new Element("responseBody");
    private final Map<String, Object> httpSession = new HashMap<>();
    private final Set<String> registeredClientEvents = new HashSet<>();
    private final Map<String, Element> clientEvents = new HashMap<>();
    private AuthenticationInfo autentication;
    private File tempFolder;
    private Element requestBody;
    private JsonObject jsonRequestBody;
    private JsonObject jsonResponse;

    public ServiceContext(HttpServletRequest request) {
        this.httpRequest = request;
    }

    public static ServiceContext getCurrent() {
        return CURRENT.get();
    }

    public void makeCurrent() {
        CURRENT.set(this);
    }

    public AuthenticationInfo getAutentication() {
        return autentication;
    }

    public void setAutentication(AuthenticationInfo auth) {
        this.autentication = auth;
    }

    public File getTempFolder() {
        return tempFolder;
    }

    public void setTempFolder(File f) {
        this.tempFolder = f;
    }

    public Element getRequestBody() {
        return requestBody;
    }

    public void setRequestBody(Element e) {
        this.requestBody = e;
    }

    public Element getBodyElement() {
        return bodyElement;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public HttpServletRequest getHttpRequest() {
        return httpRequest;
    }

    /** The host registers the events its client listens to. */
    public void registerClientEvent(String event) {
        registeredClientEvents.add(event);
    }

    public boolean clientEventIsRegistered(String event) {
        return registeredClientEvents.contains(event);
    }

    public void addClientEvent(String event, Element content) {
        clientEvents.put(event, content);
    }

    public Map<String, Element> getClientEvents() {
        return clientEvents;
    }

    /** The host hands in the request's JSON body. */
    public void setJsonRequestBody(JsonObject json) {
        this.jsonRequestBody = json;
    }

    public JsonObject getJsonRequestBody() {
        return jsonRequestBody;
    }

    public void setJsonResponse(JsonObject json) {
        this.jsonResponse = json;
    }

    /** The host reads the service's JSON response. */
    public JsonObject getJsonResponse() {
        return jsonResponse;
    }

    public void putHttpSessionAttribute(String key, Object value) {
        httpSession.put(key, value);
    }

    /** The host reads what the service kept in the HTTP session. */
    public Object getHttpSessionAttribute(String key) {
        return httpSession.get(key);
    }
}
