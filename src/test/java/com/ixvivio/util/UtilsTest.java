/*
 * Exercises CloudWrenchFileUtils on a temporary folder, the parameter formatting and network-type
 * helpers of NetworkUtils, and the values CloudWrenchConfiguration keeps across an app reset. The
 * file tests build zero-filled files of known lengths, so size totals can be checked exactly.
 */
package com.ixvivio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.ixvivio.AppTestSupport;
import com.ixvivio.CloudWrenchConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Creates any missing parent folders and writes the given number of zero bytes, then returns
     * the same file for chaining.
     */
    private static File write(File file, int bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[bytes]);
        return file;
    }

    @Test
    public void filesAreCreatedDeletedCleanedAndMeasured() throws Exception {
        File root = folder.newFolder("root");
        // createFile also makes the missing folders a and a/b.
        assertTrue(CloudWrenchFileUtils.createFile(new File(root, "a/b/c.txt")));
        assertTrue(new File(root, "a/b/c.txt").isFile());
        write(new File(root, "a/d.bin"), 100);
        write(new File(root, "x.apk"), 1000);
        write(new File(root, "y.txt"), 10);

        // The sizes 100 + 1000 + 10, plus the empty c.txt, give 1110; leaving out the .apk file
        // gives 110.
        assertEquals(1110, CloudWrenchFileUtils.getFileSize(root));
        assertEquals(1110, CloudWrenchFileUtils.getSize(root));
        assertEquals(110, CloudWrenchFileUtils.getFileSizeWithoutString(root, ".apk"));
        // On a plain file rather than a folder, getFileSize returns 0.
        assertEquals(0, CloudWrenchFileUtils.getFileSize(new File(root, "y.txt")));

        assertTrue(CloudWrenchFileUtils.deleteWithoutFilterString(root, ".apk"));
        // Everything that does not match .apk is removed, including the folder a, which leaves
        // only x.apk.
        assertEquals(1, root.listFiles().length);
        assertTrue(CloudWrenchFileUtils.cleanDir(root));
        // cleanDir empties the folder but keeps the folder itself.
        assertTrue(root.isDirectory());
        assertEquals(0, root.listFiles().length);

        write(new File(root, "a/b/c.txt"), 5);
        assertTrue(CloudWrenchFileUtils.delete(root));
        assertFalse(root.exists());
        // Deleting a path that no longer exists still returns true.
        assertTrue(CloudWrenchFileUtils.delete(root));
    }

    @Test
    public void deleteOldFileMovesToTheFirstNumberedNameItCanFree() throws Exception {
        File dir = folder.newFolder("old");
        File deletable = write(new File(dir, "log.txt"), 1);
        // A file that can be deleted is freed under its own name, and that same file is returned.
        assertEquals(deletable, CloudWrenchFileUtils.deleteOldFile(deletable));
        assertFalse(deletable.exists());

        // Non-empty folders cannot be deleted, so their names are passed over.
        write(new File(dir, "a.txt/keep"), 1);
        write(new File(dir, "a0.txt.tmp/keep"), 1);
        // a.txt is a non-empty folder. a0.txt is passed over because a0.txt.tmp, which adds the
        // given suffix, is also a non-empty folder. That leaves a1.txt, with the number placed
        // before the extension.
        assertEquals(new File(dir, "a1.txt"), CloudWrenchFileUtils.deleteOldFile(new File(dir, "a.txt"), ".tmp"));
    }

    @Test
    public void formatMapParamsSkipsNullsAndShortensLongValues() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("a", "1");
        params.put("b", null);
        StringBuilder longValue = new StringBuilder();
        for (int i = 0; i < 120; i++) {
            longValue.append(i % 10);
        }
        params.put("c", longValue.toString());
        String formatted = NetworkUtils.formatMapParams(params);
        // Null values are dropped, and the remaining pairs are joined with &. The 120-character
        // value keeps characters 0 to 49 and 70 to 119 on either side of the marker, cutting the
        // 20 between them.
        assertEquals("a=1&c=" + longValue.substring(0, 50) + " ...... " + longValue.substring(70), formatted);

        // -1 maps to None, and a type with no known name maps to Unknown.
        assertEquals("None", NetworkUtils.getNetworkTypeName(-1));
        assertEquals("WIFI", NetworkUtils.getNetworkTypeName(ConnectivityManager.TYPE_WIFI));
        assertEquals("Unknown", NetworkUtils.getNetworkTypeName(99));
        assertTrue(NetworkUtils.isWIFINetwork(ConnectivityManager.TYPE_WIFI));
        assertFalse(NetworkUtils.isMobileNetwork(ConnectivityManager.TYPE_WIFI));
    }

    @Test
    public void configurationKeepsTheGuidAndTheFirstDeviceId() throws Exception {
        AppTestSupport.freshApp();
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "first-id");
        CloudWrenchConfiguration configuration = CloudWrenchConfiguration.with(context);
        String guid = configuration.getGUID();
        assertEquals("first-id", configuration.getOnlyDeviceId());
        assertEquals(0, configuration.getRemindBindCount());
        configuration.setRemindBindCount(3);

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "second-id");
        // After freshApp, with() returns a new instance, yet the GUID, the first device id and the
        // remind count all come back unchanged. The changed ANDROID_ID is ignored.
        AppTestSupport.freshApp();
        CloudWrenchConfiguration reopened = CloudWrenchConfiguration.with(context);
        assertNotEquals(configuration, reopened);
        assertEquals(guid, reopened.getGUID());
        assertEquals("first-id", reopened.getOnlyDeviceId());
        assertEquals(3, reopened.getRemindBindCount());
    }
}
