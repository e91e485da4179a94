/*
 * Robolectric tests for the storage helpers on a plain activity. KV keeps string sets and int
 * arrays in named or global preference files, and each value is read back through a fresh KV so
 * the test shows it was stored, not just kept in the instance. FileUtil writes JSON to files and
 * folders under the files directory. ModelSerializable is given no bundle at all.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** KV's preferences, FileUtil's files and ModelSerializable's bundles. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void stringSetsAddRemoveAndStayInTheirOwnFile() {
        KV story = KV.With(activity).file("story");
        assertFalse(story.isStringSetHas("loves", "1"));
        story.putToStringSet("loves", "1");
        story.putToStringSet("loves", "2");
        // Adding "1" a second time leaves the set at {1, 2}.
        story.putToStringSet("loves", "1");
        assertEquals(new HashSet<>(Arrays.asList("1", "2")), KV.With(activity).file("story").getStringSet("loves"));
        story.removeFromStringSet("loves", "1");
        assertFalse(story.isStringSetHas("loves", "1"));
        assertTrue(story.isStringSetHas("loves", "2"));
        // A different file name keeps its own sets, and a set that was never written reads as
        // empty, not null.
        assertTrue(KV.With(activity).file("other").getStringSet("loves").isEmpty());
    }

    @Test
    public void intArrayKeepsOrderAndTheUniquePutSkipsAPresentValue() {
        KV kv = KV.With(activity).global();
        // An array key that was never written reads as an empty array.
        assertArrayEquals(new int[]{}, kv.getIntArray("seen"));
        kv.putIntToArray("seen", 3);
        kv.putUniqueIntToArray("seen", 5);
        kv.putUniqueIntToArray("seen", 3);
        kv.putIntToArray("seen", 3);
        // putUniqueIntToArray skipped the second 3 because it was present, while putIntToArray
        // appends duplicates, and insertion order is kept: 3, 5, 3.
        assertArrayEquals(new int[]{3, 5, 3}, kv.getIntArray("seen"));
    }

    @Test
    public void jsonFilesRoundTripAMissingFileReadsNullAndDeleteRemoves() throws Exception {
        FileUtil.with(activity).file("page.txt").writeJsonArray(new JSONArray("[{\"id\":1},{\"id\":2}]"));
        assertEquals("[{\"id\":1},{\"id\":2}]", FileUtil.with(activity).file("page.txt").readJsonArray().toString());
        // folder("stories") nests the file under the files directory, the same layout as the story
        // cache path in StoryTest.
        FileUtil.with(activity).folder("stories").file("7.txt").writeJsonObject(new JSONObject("{\"id\":7}"));
        assertEquals(7, FileUtil.with(activity).folder("stories").file("7.txt").readJsonObject().getInt("id"));

        // A missing file reads as null from both JSON readers, not as an empty object or array.
        assertNull(FileUtil.with(activity).file("missing.txt").readJsonObject());
        assertNull(FileUtil.with(activity).file("missing.txt").readJsonArray());

        FileUtil.with(activity).file("page.txt").delete();
        assertFalse(new File(activity.getFilesDir(), "page.txt").exists());
        // Deleting the folder removes it even though 7.txt was still inside.
        FileUtil.with(activity).folder("stories").delete();
        assertFalse(new File(activity.getFilesDir(), "stories").exists());
    }

    @Test
    public void noBundleGivesNoModel() {
        // A null bundle gives null whether or not a key is given.
        assertNull(ModelSerializable.getFromBundle(null));
        assertNull(ModelSerializable.getFromBundle(null, "categoryModelWithStoryModels"));
    }
}
