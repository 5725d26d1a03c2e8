/*
 * Finds a bundled readme.pdf for an extension, stores its bytes as a session file under a
 * generated key, and appends that key to the current service response body as a chave element.
 */
package br.com.meldaria.bh

import br.com.meldaria.ws.ServiceContext
import com.meldaria.util.SessionFile
import com.meldaria.util.UIDGenerator
import java.net.URL
import org.jdom.Element

class DocumentationBH {
    // Publishes the readme.pdf bundled with the given extension as a session file and returns its key
    @Throws(Exception::class)
    fun abrirHelp(extension: String) {
        val resources = Thread.currentThread().contextClassLoader.getResources("readme.pdf")
        var resource: URL? = null
        // The first resource in class loader order whose path contains the extension text wins;
        // the match is a substring test, so "abc" also matches "xabc". With no match, nothing is
        // stored or added.
        for(u : URL in resources){
            if(u.file.contains(extension)){
                resource = u
                break
            }
        }
        if(resource!= null){
            val input = resource.openStream()
            var chave = "ARQUIVO"+UIDGenerator.getNextID()
            // use closes the stream after all bytes are read into memory.
            val sessionFile = SessionFile.createSessionFile("readme.pdf", "application/pdf",input?.use { it.readBytes() })
            val ctx = ServiceContext.getCurrent()
            // The same generated key names both the session attribute and the chave valor
            // attribute.
            ctx.putHttpSessionAttribute(chave,sessionFile)
            var chaveAnexo = Element("chave")
            chaveAnexo.setAttribute("valor",chave)
            ctx.bodyElement
                    .addContent(chaveAnexo)
        }
    }

}
