/*
 * Runs the file helpers against a JUnit temporary directory. write, read, move, listar and remove
 * return Success or Failure, while readBytes and readString return the raw content. The first test
 * follows one file from creation to removal, and the second checks how each helper reports a
 * missing file.
 */
package br.com.callevia.filesystem.utils

import br.com.callevia.kotlin.Failure
import br.com.callevia.kotlin.Success
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class FileUtilsTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `write, read, move, list, remove and read bytes of a file`() {
        val origem = File(dir, "sub/a.txt").path
        // The sub folder does not exist beforehand, so this success shows that write creates the
        // parent directory.
        assertEquals(Success(true), FileUtils.write("olá", origem))
        assertEquals(Success("olá"), FileUtils.read(origem))

        val destino = File(dir, "sub/b.txt").path
        assertEquals(Success(true), FileUtils.move(origem, destino))
        assertFalse(File(origem).exists())
        assertEquals(Success(listOf("b.txt")), FileUtils.listar(File(dir, "sub").path))

        // Values wrap every 256 bytes, so the content covers every byte value, negatives included.
        val grande = ByteArray(25_000) { it.toByte() }
        File(destino).writeBytes(grande)
        assertArrayEquals(grande, FileUtils.readBytes(File(destino)))
        File(destino).writeText("texto")
        assertEquals("texto", FileUtils.readString(File(destino)))

        assertEquals(Success(true), FileUtils.remove(destino))
        // After remove the directory stays and lists as empty.
        assertEquals(Success(emptyList<String>()), FileUtils.listar(File(dir, "sub").path))
    }

    @Test
    fun `a missing file gives a Failure, or the error for readBytes`() {
        val faltando = File(dir, "nada.txt").path
        assertTrue(FileUtils.read(faltando) is Failure)
        assertTrue(FileUtils.move(faltando, File(dir, "x.txt").path) is Failure)
        assertTrue(FileUtils.remove(faltando) is Failure)
        // Unlike the other helpers, readBytes throws instead of returning a Failure.
        assertThrows(IllegalStateException::class.java) { FileUtils.readBytes(File(faltando)) }
    }
}
