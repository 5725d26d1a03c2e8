// Stand-in for the host platform's SessionFile: a named byte array kept in the HTTP session.
package com.meldaria.util;

public class SessionFile {
    private final String name;
    private final String contentType;
    private final byte[] data;

    private SessionFile(String name, String contentType, byte[] data) {
        this.name = name;
        this.contentType = contentType;
        this.data = data;
    }

    public static SessionFile createSessionFile(String name, String contentType, byte[] data) {
        return new SessionFile(name, contentType, data);
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getData() {
        return data;
    }
}
