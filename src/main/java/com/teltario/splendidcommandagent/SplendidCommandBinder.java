/*
 * Binder implementation that runs accepted command strings as a child process and logs its
 * standard output. Null or empty commands are ignored, and commands that start with none of the
 * three accepted prefixes are only logged in debug builds. The constructor takes the owning
 * service but keeps no reference to it.
 */
package com.teltario.splendidcommandagent;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

final class SplendidCommandBinder extends ISplendidCommandAgentServiceStub {
    SplendidCommandBinder(SplendidCommandAgentService service) {
    }

    @Override
    public final void doCommand(String command) {
        if (!TextUtils.isEmpty(command)) {
            // Only display tuning commands are allowed to run
            if (command.startsWith("HSVSetting") || command.startsWith("GammaSetting") || command.startsWith("DisplayColorSetting")) {
                Process process = null;
                try {
                    // Runtime.exec splits the string on whitespace, so the first token is the
                    // program and the rest become its arguments.
                    process = Runtime.getRuntime().exec(command);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(process.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream));

                    StringBuilder stringBuilder = new StringBuilder();
                    String line;
                    // Output is read to end of stream before waitFor, so the child cannot stall on
                    // a full pipe; lines are joined without separators in the logged result.
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    Log.i("SplendidCommandAgentService", "result :" + stringBuilder.toString());

                    // Only exit code 1 logs a warning; other nonzero codes pass without a message.
                    if (process.waitFor() != 0 && process.exitValue() == 1) {
                        Log.w("SplendidCommandAgentService", "abnormally exit!");
                    }


                    bufferedReader.close();
                    bufferedInputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    if (process != null) {
                        // Runs whether or not reading succeeded, killing the child if it is still
                        // alive.
                        process.destroy();
                    }
                }
            } else if (SplendidCommandAgentService.DEBUG) {
                Log.d("SplendidCommandAgentService", "not supported command:" + command);
            }
        }

    }
}
