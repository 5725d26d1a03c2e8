package br.com.cyrovex.sankhyaw.services.boot

/**
 * Marks the object that describes an extension to the host.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Extensao
