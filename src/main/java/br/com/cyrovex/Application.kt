/*
 * Annotated singleton holding one Project, exposed statically to Java callers.
 */
package br.com.cyrovex

import br.com.callevia.gitlab.Project
import br.com.cyrovex.sankhyaw.services.boot.Extensao

@Extensao
object Application {
    @JvmStatic
    val project = Project()

}
