/*
 * Runs the program's main against an embedded FTP server twice, first with a wrong password and
 * then with the right one, and checks that it reports failure and then mirrors the local tree byte
 * for byte.
 */
import java.io.*
import org.apache.ftpserver.*
import org.apache.ftpserver.listener.*
import org.apache.ftpserver.usermanager.impl.*
import org.junit.Assert.*
import org.junit.Test

class MainTest {
    @Test
    fun mirrorsTreeAfterRefusingWrongPassword() {
        // The home directory is cleared first so files left from a previous run cannot satisfy the
        // final comparison.
        val home = File("target/ftp").apply { deleteRecursively(); mkdir() }
        File("target/tree/sub").mkdirs()
        // A CR, an LF and a 0xFF byte would be altered by an ASCII-mode transfer, so this file
        // checks that the upload is binary.
        File("target/tree/sub/b.bin").writeBytes(byteArrayOf(13, 10, -1))
        val factory = FtpServerFactory()
        // With active mode disabled, the client can only transfer data in passive mode.
        val data = DataConnectionConfigurationFactory().apply { isActiveEnabled = false }
        factory.addListener("default", ListenerFactory().apply { dataConnectionConfiguration = data.createDataConnectionConfiguration() }.createListener())
        factory.userManager.save(BaseUser().apply {
            name = "u"; password = "p"; homeDirectory = home.path; authorities = listOf(WritePermission())
        })
        val server = factory.createServer().apply { start() }
        val out = ByteArrayOutputStream()
        // Stdout is captured as UTF-8 so that the non-ASCII failure message can be compared
        // exactly.
        System.setOut(PrintStream(out, true, "UTF-8"))
        main(arrayOf("target/tree", "127.0.0.1", "u", "wrong"))
        assertEquals("FTP 连接失败", out.toString("UTF-8").trim())
        main(arrayOf("target/tree", "127.0.0.1", "u", "p"))
        server.stop()
        File("target/tree").walk().filter { it.isFile }.forEach {
            // Files are uploaded under their relative path, so target/tree/sub/b.bin should appear
            // as target/ftp/target/tree/sub/b.bin.
            assertArrayEquals(it.readBytes(), File(home, it.path).readBytes())
        }
    }
}
