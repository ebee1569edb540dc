/*
 * Mirrors a local file or directory tree (first argument) onto an FTP server (second argument),
 * logging in with the third and fourth arguments and using each local path as its remote path;
 * parent directories are created before the recursive upload.
 */
import java.io.File
import java.io.FileInputStream
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPReply

fun main(args: Array<String>) {
    val ftpClient = FTPClient()
    ftpClient.controlEncoding = "UTF-8"
    ftpClient.connect(args[1], 21)
    ftpClient.enterLocalPassiveMode()
    ftpClient.login(args[2], args[3])
    // The reply code checked here is the one from login, the last command sent.
    if (!FTPReply.isPositiveCompletion(ftpClient.replyCode)) {
        ftpClient.disconnect()
        println("FTP 连接失败")
        return
    }
    println("FTP 连接成功")

    ftpClient.setDataTimeout(2 * 60 * 1000)
    ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE)

    fun upload(file: File){
        if (file.isDirectory) {
            ftpClient.makeDirectory(file.path)
            file.listFiles()?.forEach {
                upload(it)
            }
        } else {
            FileInputStream(file).use {
                if (ftpClient.storeFile(file.path, it)) {
                    println("upload ${file.path} -> done!")
                } else {
                    println("upload ${file.path} -> failed!")
                }
            }
        }
    }

    // For "a/b/c.txt" this creates "a" then "a/b", outermost first, so each remote parent exists
    // before anything is stored.
    generateSequence(File(args[0]).parentFile) { it.parentFile }.toList().reversed().forEach { ftpClient.makeDirectory(it.path) }
    upload(File(args[0]))

    ftpClient.logout()
    ftpClient.disconnect()
    println("done")
}
