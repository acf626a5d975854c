// Stand-in for ReLinker: loads a native library that the build put on the class path (see
// stubs/jni). It is copied to a file of its own first, so it also loads from a jar, and once
// for each class loader that asks.
package com.twilio.common.internal;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ReLinker {
    public static void loadLibrary(Context context, String library) {
        String name = System.mapLibraryName(library);
        try (InputStream in = ReLinker.class.getResourceAsStream("/" + name)) {
            if (in == null) {
                throw new UnsatisfiedLinkError(name + " is not on the class path");
            }
            File copy = File.createTempFile(library, ".so");
            copy.deleteOnExit();
            Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.load(copy.getAbsolutePath());
        } catch (IOException e) {
            throw new UnsatisfiedLinkError(name + ": " + e);
        }
    }
}
