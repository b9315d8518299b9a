/*
 * Holds String.format templates for the tunnel module's config files, plus a helper that writes a
 * file line by line. The %s and %d slots of each template must match the argument types and order
 * given in its comment.
 */
package com.evtatix.inesdk.monitor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 隧道模块的配置模板与配置文件写入
 */
public class ConfigFiles {

    private static final String TAG = "ConfigFiles";

    /**
     * 代理模块配置：服务器地址、端口、MTU、密钥、加密方式、超时（秒）
     */
    public static final String startTemplate = "server=%s\nserver_port=%d\nmtu=%d\npassword=%s\nmethod=%s\ntimeout=%d\n";

    /**
     * DNS 模块配置：缓存目录、监听地址、监听端口、上游端口、附加规则
     */
    public static final String dnsTemplate = "cache_dir=%s\nserver_ip=%s\nserver_port=%d\nupstream_port=%d\n%s\n";

    /**
     * 隧道模块的加密启动参数模板，由 NetUtils.decrypt 解密后使用。
     * 原模板不在本工程中，这里为空，execTunnel 只得到 basePath。
     */
    public static final String encryptedArgs = "";

    /**
     * 逐行写入（覆盖）文件，失败只记日志
     */
    public static void writeLines(File file, String[] lines) {
        Writer writer = null;
        try {
            // Passing false opens the file for overwrite, so each call replaces the whole file,
            // and every line, the last one included, ends with "\n".
            writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            for (String line : lines) {
                writer.write(line);
                writer.write("\n");
            }
            writer.flush();
        } catch (Exception e) {
            // Any failure, such as a missing parent directory, is only logged, and the caller is
            // not told.
            Logger.errorLog(TAG, "writeLines(" + file + ") exception: " + e.toString());
        } finally {
            // close runs even after a failed write, and any error from close is ignored.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
