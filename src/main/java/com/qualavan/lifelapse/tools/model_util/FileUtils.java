/*
 * Reads a raw resource as text into a single string, line by line.
 */
package com.qualavan.lifelapse.tools.model_util;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * Each line gets CRLF whatever ending the resource used. A missing resource or read error is
     * printed, and the text read so far is returned, so the result may be empty but is never null.
     */
    public static String readTextFromRaw(Context context, int raw) {
        StringBuilder body = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            InputStream resourceReader = context.getResources().openRawResource(raw);
            bufferedReader = new BufferedReader(new InputStreamReader(resourceReader));
            String nextLine;

            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append("\r\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException nfe) {
            nfe.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return body.toString();
    }

}
