/*
 * Reads one asset file fully into a string, with any read failure turned into an empty result.
 */
package com.obvebex.baisunticketapp.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Reads a text file shipped in the app's assets. */
public final class AssetUtil {

    /** The whole file as UTF-8 text; "" when it cannot be read. */
    public static String readAssetText(Context ctx, String fileName) {
        try (InputStream in = ctx.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read gives -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            // The bytes are gathered first and decoded once, so a multi-byte character split
            // across two reads comes out whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
