/*
 * Robolectric tests of LocalUtil's install id and of its file helpers. The id is kept in a file
 * under the files directory and mirrored to one under external storage. setUp fixes both paths,
 * makes their directories and clears the cached id and idfa by reflection, so no test inherits a
 * remembered value. ensure() runs ensureUUidCreate from an empty cache, checks that both files
 * agree, then deletes them so later calls start over.
 */
package com.vallaria.support.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

// Robolectric reports external storage as removed, so getYoyoUUid takes its private files branch
// unless a test mounts it.
@RunWith(RobolectricTestRunner.class)
public class LocalUtilTest {

    private Context ctx;
    private File privateFile;
    private File publicFile;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        privateFile = new File(ctx.getFilesDir(), "yoyo/yoyodata-uuid.txt");
        publicFile = new File(Environment.getExternalStorageDirectory(), "Android/data/yoyo/yoyodata-uuid.txt");
        // Parent directories are made up front so both files can be written wherever a test needs
        // them.
        privateFile.getParentFile().mkdirs();
        publicFile.getParentFile().mkdirs();
        forgetId();
        setStatic("idfa", "");
    }

    /** LocalUtil caches the id for the whole process. */
    private static void forgetId() throws Exception {
        setStatic("yoyo_uuid", null);
    }

    private static void setStatic(String name, String value) throws Exception {
        // getDeclaredField and setAccessible reach the static field whatever its access; passing
        // null as the instance sets the static value.
        Field field = LocalUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private String ensure(String advertisingId) throws Exception {
        forgetId();
        LocalUtil.ensureUUidCreate(ctx, advertisingId);
        String id = LocalUtil.readFile(privateFile.getPath());
        // The public copy must hold the same id as the private one, whichever file supplied it.
        assertEquals(id, LocalUtil.readFile(publicFile.getPath()));
        privateFile.delete();
        publicFile.delete();
        return id;
    }

    @Test
    public void getYoyoUUidCreatesKeepsAndReadsTheIdFile() throws Exception {
        String id = LocalUtil.getYoyoUUid(ctx);
        // 36 characters is the length of a UUID in its standard text form.
        assertEquals(36, id.length());
        assertEquals(id, LocalUtil.readFile(privateFile.getPath()));
        assertEquals(id, LocalUtil.getYoyoUUid(ctx));

        LocalUtil.writeFileData(privateFile.getPath(), "existing-install-id");
        // With the cache cleared, the id must come from the file already present, not be made
        // anew.
        forgetId();
        assertEquals("existing-install-id", LocalUtil.getYoyoUUid(ctx));
    }

    /** Robolectric runs no storage service to find the volume of the files directory. */
    @Implements(StorageManager.class)
    public static class ShadowInternalStorage {
        @Implementation
        protected UUID getUuidForPath(File path) {
            // Answers every path with the default internal volume id.
            return StorageManager.UUID_DEFAULT;
        }
    }

    @Test
    @Config(shadows = ShadowInternalStorage.class)
    public void getYoyoUUidKeepsTheIdInTheFilesDirectoryWhenStorageIsMounted() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String id = LocalUtil.getYoyoUUid(ctx);
        assertEquals(36, id.length());
        assertEquals(id, LocalUtil.readFile(privateFile.getPath()));
    }

    @Test
    public void ensureUUidCreateTakesPrivateThenPublicFileAndMirrorsIt() throws Exception {
        LocalUtil.writeFileData(privateFile.getPath(), "private-install-id");
        LocalUtil.writeFileData(publicFile.getPath(), "public-install-id");
        // With both files present the private file wins, and its id is copied to the public one.
        assertEquals("private-install-id", ensure("advertising-id"));

        // ensure() deleted both files, so only the public file exists now and its id is taken.
        LocalUtil.writeFileData(publicFile.getPath(), "public-install-id");
        assertEquals("public-install-id", ensure("advertising-id"));
    }

    @Test
    public void ensureUUidCreateTakesALongAdvertisingIdElseARandomOne() throws Exception {
        // No file exists, so the advertising id itself becomes the install id when it is long
        // enough.
        assertEquals("advertising-id", ensure("advertising-id"));

        setStatic("idfa", "");
        // A 5-character advertising id is not used; a random 36-character id is made instead, and
        // a second run gives a different one.
        String random = ensure("12345");
        assertEquals(36, random.length());
        assertNotEquals(random, ensure("12345"));
    }

    @Test
    public void readFileByByteKeepsCharactersAcrossChunks() throws Exception {
        // One ASCII letter and 40 copies of 中 make 121 bytes in UTF-8, which the byte-wise read
        // must turn back into the same text.
        StringBuilder text = new StringBuilder("a");
        for (int i = 0; i < 40; i++) {
            text.append('中');
        }
        String path = new File(ctx.getFilesDir(), "text.txt").getPath();
        LocalUtil.writeFileData(ctx, path, text.toString());

        assertEquals(text.toString(), LocalUtil.readFileByByte(ctx, path));
        assertEquals("", LocalUtil.readFile(new File(ctx.getFilesDir(), "none.txt").getPath()));
    }
}
