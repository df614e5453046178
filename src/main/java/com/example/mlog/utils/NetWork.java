/*
 * Checks connectivity by running the system ping command against a fixed host and returning true
 * when it exits with status 0. The call blocks until the command finishes, and HttpManager calls
 * it only from its worker threads after an IOException.
 */
package com.example.mlog.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetWork {
    public static final boolean ping() {

        String result = null;
        Process p=null;
        try {
            String ip = "www.baidu.com";// ping 的地址
            // The -c 3 option sends three probes and -w 100 sets a 100-second deadline, so a
            // single call can block the thread for that long.
            p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);// ping
            InputStream input = p.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(input));
            StringBuffer stringBuffer = new StringBuffer();
            String content = "";
            // The output is drained fully before waitFor so the child process cannot stall on a
            // full pipe. The text is only logged, never parsed.
            while ((content = in.readLine()) != null) {
                stringBuffer.append(content);
            }
            Log.d("kratos",  "result content : " + stringBuffer.toString());
            // ping的状态
            int status = p.waitFor();
            // ping exits with 0 when at least one reply arrived, so a partial loss still counts as
            // reachable.
            if (status == 0) {
                result="success";
                return true;
            } else {
                result="failed";
                return false;
            }
        } catch (IOException e) {
            result="IOException";
            return false;
        } catch (InterruptedException e) {
            result="InterruptedException";
            return false;
        } finally  {
            Log.d("kratos",  "result = "+result);
            // The finally block runs on every return path, so the child process is always
            // destroyed and the outcome logged.
            if (p != null) {
                p.destroy();
            }
        }
    }
}
