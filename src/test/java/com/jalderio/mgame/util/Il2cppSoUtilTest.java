/*
 * Checks under Robolectric which native library set Il2cppSoUtil picks for the device's ABI list,
 * and how CheckUpdateSo fills the activity's files directory. ShadowBuild sets the ABI list. Each
 * copied file is read back as text, and its content is a placeholder naming the ABI folder it came
 * from.
 */
package com.jalderio.mgame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class Il2cppSoUtilTest {

    /**
     * Trimmed, so a trailing newline in a copied file does not break the equality checks.
     */
    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8).trim();
    }

    @Test
    public void checkUpdateSoCopiesTheDeviceAbiFilesAndKeepsFilesAlreadyThere() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        File files = activity.getFilesDir();

        // The device's first known ABI wins; a 64-bit x86 device takes the arm64-v8a files.
        ShadowBuild.setSupportedAbis(new String[]{"x86_64", "armeabi-v7a"});
        assertEquals(Il2cppSoUtil.AbiType.X86_64, Il2cppSoUtil.getCurrentAbi());
        // A file written before the copy must survive it unchanged, while missing files are
        // created.
        Files.write(new File(files, "libunity.so").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
        Il2cppSoUtil.CheckUpdateSo(activity);
        assertEquals("placeholder arm64-v8a/libmain.so", read(files, "libmain.so"));
        assertEquals("kept", read(files, "libunity.so"));
        assertEquals("placeholder global-metadata.dat", read(files, "global-metadata.dat"));
        // The 64-bit set brings no libsqlite3.so, and libil2cpp.so is not copied into the files
        // directory here.
        assertFalse(new File(files, "libsqlite3.so").exists());
        assertFalse(new File(files, "libil2cpp.so").exists());

        // A 32-bit arm device (names matched in any case) takes armeabi-v7a and libsqlite3.so.
        new File(files, "libmain.so").delete();
        new File(files, "libunity.so").delete();
        ShadowBuild.setSupportedAbis(new String[]{"ARMEABI-V7A"});
        Il2cppSoUtil.CheckUpdateSo(activity);
        assertEquals("placeholder armeabi-v7a/libmain.so", read(files, "libmain.so"));
        assertEquals("placeholder armeabi-v7a/libunity.so", read(files, "libunity.so"));
        assertEquals("placeholder armeabi-v7a/libsqlite3.so", read(files, "libsqlite3.so"));

        // An ABI that matches no known type gives null rather than a default.
        ShadowBuild.setSupportedAbis(new String[]{"riscv64"});
        assertNull(Il2cppSoUtil.getCurrentAbi());
    }
}
