/*
 * Runs commands by writing them, followed by exit, to the standard input of one sh process. It
 * then logs the merged stdout and stderr line by line and waits for the shell to end.
 */
package com.evtatix.inesdk.monitor;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 在一个 sh 进程中依次执行命令（chmod、rm、kill 等），单条命令失败不影响后面的命令
 */
public class ShellCommands {

    private static final String TAG = "ShellCommands";

    public static void runCommands(String[] commands) {
        if (commands == null || commands.length == 0) {
            return;
        }
        Process process = null;
        try {
            process = new ProcessBuilder("sh").redirectErrorStream(true).start();
            OutputStream os = process.getOutputStream();
            for (String command : commands) {
                os.write((command + "\n").getBytes("UTF-8"));
            }
            // Without exit and closing the stream, sh would keep waiting for input and readLine
            // would never reach the end.
            os.write("exit\n".getBytes("UTF-8"));
            os.flush();
            os.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Output is drained before waitFor, so a shell that writes a lot cannot block on a
            // full pipe.
            while ((line = reader.readLine()) != null) {
                Logger.infoLog(TAG, line);
            }
            reader.close();
            process.waitFor();
        } catch (Exception e) {
            Logger.errorLog(TAG, "runCommands() exception: " + e.toString());
        } finally {
            if (process != null) {
                // destroy also runs after an exception, so no shell process is left behind.
                process.destroy();
            }
        }
    }
}
