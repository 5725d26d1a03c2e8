/*
 * Wraps java.io file operations that move, write, read, delete and list files, each returning
 * Success or a Failure holding an ErrorMessage instead of throwing. Exceptions raised inside those
 * operations become a Failure, using the exception's message or a fixed Portuguese text when it
 * has none. readBytes is different: it throws, and it reads a whole file into a growing buffer
 * that readString then decodes.
 */
package br.com.callevia.filesystem.utils

import br.com.callevia.bh.disparaErro
import br.com.callevia.kotlin.ErrorMessage
import br.com.callevia.kotlin.Failure
import br.com.callevia.kotlin.Result
import br.com.callevia.kotlin.Success

import java.io.BufferedReader
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileReader
import java.io.FileWriter

class FileUtils {
    companion object {
        private val messageMover = "Falha ao mover arquivos"
        private val messageEscrever = "Falha ao escrever arquivos"
        /**
         * Fails without touching anything unless the source exists and is writable and the
         * destination's parent directory is writable; the move itself is File.renameTo, and a
         * false result from it becomes a Failure.
         */
        fun move(origem: String, destino: String): Result<Boolean, ErrorMessage> {
            try {
                val origemF = File(origem)
                if (!origemF.exists() || !origemF.canWrite()) {
                    return Failure(ErrorMessage(
                            messageMover,
                            Exception())
                    )
                }
                val destinoF = File(destino)
                // A destination with no parent directory makes parentFile null, and the exception
                // this throws is caught below and returned as a Failure that carries it.
                if (!destinoF.parentFile.canWrite()) {
                    return Failure(ErrorMessage(
                            messageMover,
                            Exception())
                    )
                }

                if (!destinoF.parentFile.isFile) {
                    if (origemF.renameTo(destinoF)) {
                        return Success(true)
                    } else {
                        return Failure(ErrorMessage(
                                messageMover,
                                Exception())
                        )
                    }
                } else {
                    return Failure(ErrorMessage(
                            messageMover,
                            Exception())
                    )
                }
            } catch (e: Exception) {
                return Failure(ErrorMessage(
                        e.message ?: messageMover,
                        e
                ))
            }
        }

        fun write(conteudo: String, destino: String): Result<Boolean, ErrorMessage> {
            try {
                val f = File(destino)

                // Creates any missing parent directories first so FileWriter can open the file; an
                // existing file is overwritten, not appended to.
                if (!f.parentFile.exists()) {
                    f.parentFile.mkdirs()
                }
                FileWriter(f).use { it.write(conteudo) }
                return Success(true)
            } catch (e: Exception) {
                return Failure(ErrorMessage(
                        e.message ?: messageEscrever,
                        Exception()
                ))
            }
        }

        fun read(file: String): Result<String, ErrorMessage> {
            try {
                // Reads the whole file as text with FileReader, and use closes the reader even
                // when reading throws.
                val arquivo = BufferedReader(FileReader(file)).use { reader ->
                    reader.readText()
                }
                return Success(arquivo)
            } catch (e: Exception) {
                return Failure(ErrorMessage(
                        e.message ?: messageMover,
                        Exception()
                ))
            }
        }

        fun remove(file: String): Result<Boolean, ErrorMessage> {
            return try {
                val f = File(file)
                // File.delete returns false instead of throwing when the file is missing or is a
                // non-empty directory, so that case also becomes a Failure.
                if (f.delete()) {
                    Success(true)
                } else {
                    Failure(ErrorMessage(
                            messageMover,
                            Exception()
                    ))
                }
            } catch (e: Exception) {
                Failure(ErrorMessage(
                        e.message ?: messageMover,
                        Exception()
                ))
            }
        }

        fun listar(folder: String): Result<List<String>, ErrorMessage> {
            return try {
                val toResult = kotlin.collections.ArrayList<String>()
                val folderF = File(folder)
                // listFiles gives null when the path is not a readable directory, which leaves the
                // result empty; only regular files are kept, as bare names without the folder
                // path.
                folderF.listFiles()?.forEach {
                    if (it?.exists()!!) {
                        if (it.isFile) {
                            toResult.add(it.name)
                        }
                    }
                }
                Success(toResult)
            } catch (e: Exception) {
                Failure(ErrorMessage(
                        e.message ?: "Falha ao ler pasta",
                        Exception()
                ))
            }
        }

        @Throws(Exception::class)
        fun readString(file: File): String {
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            return String(readBytes(file))
        }

        @Throws(Exception::class)
        fun readBytes(file: File): ByteArray {
            // A missing file is reported through disparaErro before any stream is opened.
            if (!file.exists()) {
                disparaErro("O Arquivo não existe, path:" + '"' + file.absolutePath + '"')
            }
            var data = ByteArray(1024 * 10)
            var off = 0
            val inputStream = FileInputStream(file)
            try {
                var len = -1
                while (true) {
                    // Grows the buffer by 10% whenever the next block might not fit
                    if (off + 1024 >= data.size) {
                        // For example, with off at 9216 and a 10240-byte buffer, 9216 + 1024
                        // reaches the size, so the buffer grows to 11264 and keeps room for a full
                        // 1024-byte read.
                        data = data.copyOf((data.size * 1.1).toInt())
                    }
                    try {
                        len = inputStream.read(data, off, 1024)
                    } catch (e: Exception) {
                        // Closes the stream before rethrowing the read error; the finally block
                        // below still runs afterwards.
                        close(inputStream)
                        throw e
                    }
                    if (len == -1) {
                        // At end of stream the buffer is cut to the off bytes actually read, so an
                        // empty file yields an empty array.
                        data = data.copyOfRange(0, off)
                        break
                    }
                    off += len
                }
            } finally {
                try {
                    inputStream.close()
                } catch (exc: Exception) {
                    exc.printStackTrace()
                }
            }
            return data
        }

        /**
         * Accepts null and prints, rather than rethrows, any exception from close.
         */
        fun close(obj: Closeable?) {
            try {
                if (obj != null) {
                    obj.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
