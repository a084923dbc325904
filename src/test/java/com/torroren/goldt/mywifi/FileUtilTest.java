/*
 * Exercises FileUtil on real files in a JUnit temporary folder: deleting a whole tree, parsing
 * extensions, and reading package info from an archive. The tests run under Robolectric so the
 * Android classes the utility uses are available.
 */
package com.torroren.goldt.mywifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.torroren.goldt.mywifi.bean.entity.ApkInfo;
import com.torroren.goldt.mywifi.util.FileUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void deleteTargetRemovesAWholeTreeAndSkipsWhatIsMissing() throws IOException {
        // The nested empty directory and the files check that deletion is recursive, not limited
        // to empty folders.
        File dir = tmp.newFolder("junk");
        new File(dir, "sub/empty").mkdirs();
        new File(dir, "a.log").createNewFile();
        new File(dir, "sub/b.tmp").createNewFile();
        FileUtil.deleteTarget(dir.getPath());
        assertFalse(dir.exists());
        FileUtil.deleteTarget(new File(dir, "missing").getPath());      // no root access: nothing else is tried
    }

    @Test
    public void extensionIsWhatFollowsTheLastDot() {
        // Only the part after the last dot counts, so "a.tar.gz" gives "gz" rather than "tar.gz".
        assertEquals("gz", FileUtil.getExtension("a.tar.gz"));
        assertEquals("", FileUtil.getExtension("README"));
        // A trailing dot gives an empty extension, the same as having no dot.
        assertEquals("", FileUtil.getExtension("file."));
    }

    @Test
    public void apkInfoIsReadFromAnArchiveAndNullForOtherFiles() throws IOException {
        // the build's own resource archive, made by aapt from this app's manifest
        ApkInfo info = FileUtil.getApkInfo(new File("target/resources.ap_").getAbsolutePath());
        assertEquals("com.torroren.goldt.mywifi", info.getPackageName());
        // An empty file named .apk is not a readable archive, so the result is null.
        assertNull(FileUtil.getApkInfo(tmp.newFile("fake.apk").getPath()));
    }
}
