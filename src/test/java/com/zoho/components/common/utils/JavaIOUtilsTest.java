/*
 * Runs JavaIOUtils against a temp directory: merging properties into a file, writing, appending
 * and reading text and JSON files, copying and zipping files, stream and URL-encoding helpers,
 * Java serialisation round trips, and waiting on or cancelling executor futures.
 */
package com.zoho.components.common.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JavaIOUtilsTest {

	/**
	 * JUnit makes a fresh directory for each test and deletes it afterwards, so file names never
	 * clash between tests.
	 */
	@TempDir
	File dir;

	@Test
	void propertiesAreMergedIntoTheFile() {
		String path = new File(dir, "app.properties").getPath();
		HashMap<String, String> first = new HashMap<>();
		first.put("host", "localhost");
		JavaIOUtils.modifyProperties(path, first);
		HashMap<String, String> second = new HashMap<>();
		second.put("port", "8080");
		// After the second call the file holds both host and port, so modifyProperties merges into
		// what the file already has.
		JavaIOUtils.modifyProperties(path, second);

		Properties properties = JavaIOUtils.loadProperties(path);
		assertEquals("localhost", properties.getProperty("host"));
		assertEquals("8080", properties.getProperty("port"));
		// A file that does not exist loads as empty properties, not as null.
		assertTrue(JavaIOUtils.loadProperties(new File(dir, "missing").getPath()).isEmpty());
	}

	@Test
	void filesAreWrittenAndReadBack() throws Exception {
		// The leading space, the # line and the blank line exercise trimming, comment skipping and
		// blank-line skipping.
		File list = JavaIOUtils.createAndWriteFile(new File(dir, "list.txt").getPath(), " Foo\n#note\n\n");
		JavaIOUtils.appendContentToFile(list, "foo\nBar\n");
		// The set reader trims, lowercases, skips # and blank lines and keeps first-seen order, so
		// Foo and foo become one foo; the list reader below keeps the repeat.
		assertEquals(Arrays.asList("foo", "bar"), new ArrayList<>(JavaIOUtils.getDataFromTextFile(list.getPath())));
		assertEquals(Arrays.asList("foo", "foo", "bar"), JavaIOUtils.getArrayListFromTextFile(list));
		// A missing file gives null here, unlike the empty result of loadProperties.
		assertNull(JavaIOUtils.getDataFromTextFile(new File(dir, "missing.txt")));

		File copy = new File(dir, "copy.txt");
		JavaIOUtils.copyFileUsingStream(list, copy);
		assertArrayEquals(JavaIOUtils.readByteArrayFromFile(list), JavaIOUtils.readByteArrayFromFile(copy));

		// The line break inside the JSON checks that the lines are joined before parsing.
		File json = JavaIOUtils.writeIntoFile(new File(dir, "a.json"), "{\"a\":\n1}");
		assertEquals(1, JavaIOUtils.readJSONObjectFromFile(json).getInt("a"));
		assertEquals(1, JavaIOUtils.getJSONObjectFromFile(json).getInt("a"));
		JavaIOUtils.writeStreamIntoFile(json, new ByteArrayInputStream("[1,2]".getBytes(StandardCharsets.UTF_8)));
		assertEquals(2, JavaIOUtils.getJSONArrayFromFile(json).length());
		// The file now holds an array, so reading it as an object gives null instead of throwing.
		assertNull(JavaIOUtils.readJSONObjectFromFile(json));
		// Null content makes both writers throw a RuntimeException.
		assertThrows(RuntimeException.class, () -> JavaIOUtils.writeIntoFile(json, null));
		assertThrows(RuntimeException.class, () -> JavaIOUtils.writeStreamIntoFile(json, null));
		// Writing to a directory fails with FileNotFoundException, passed through unwrapped.
		assertThrows(FileNotFoundException.class, () -> JavaIOUtils.writeStreamIntoFile(dir, new ByteArrayInputStream(new byte[] { 1 })));
	}

	@Test
	void streamsAndTextHelpers() throws Exception {
		// \r\n becomes \n, and a \n is added after the last line as well, so b gets one too.
		assertEquals("a\nb\n", JavaIOUtils.getContent(new StringReader("a\r\nb")));
		assertArrayEquals(new byte[] { 1, 2 }, JavaIOUtils.readByteArrayFromStream(new ByteArrayInputStream(new byte[] { 1, 2 })));
		// Form encoding turns a space into + and & into %26; utf8decode reverses this and gives
		// null on a malformed escape such as %zz.
		assertEquals("a+b%26c", JavaIOUtils.utf8Encode("a b&c"));
		assertEquals("a b&c", JavaIOUtils.utf8decode("a+b%26c"));
		assertNull(JavaIOUtils.utf8decode("%zz"));
		// Elements keep their JSON types, so 1 stays an Integer.
		assertEquals(Arrays.asList(1, "x"), JavaIOUtils.objectToList(new JSONArray("[1,\"x\"]")));
		assertEquals(Arrays.asList("a", "b"), JavaIOUtils.objectToList(new String[] { "a", "b" }));
	}

	@Test
	void objectsSurviveSerialisation() {
		Map<String, Integer> map = new LinkedHashMap<>();
		map.put("one", 1);
		byte[] bytes = JavaIOUtils.serialize((Object) map);
		Map<String, Integer> back = JavaIOUtils.deserialize(bytes);
		assertEquals(map, back);
		// A plain Object is not Serializable, so serialize gives null; three arbitrary bytes are
		// not a stream header, so deserialize gives null as well.
		assertNull(JavaIOUtils.serialize(new Object()));
		assertNull(JavaIOUtils.deserialize(new byte[] { 1, 2, 3 }));
	}

	@Test
	void filesAreZippedByName() throws Exception {
		File a = JavaIOUtils.writeIntoFile(new File(dir, "a.txt"), "alpha");
		File b = JavaIOUtils.writeIntoFile(new File(dir, "b.txt"), "beta");
		File zip = new File(dir, "out.zip");
		// Entries are named by file name only, so a.txt and b.txt sit at the root of the zip.
		JavaIOUtils.zipIt(zip, Arrays.asList(a, b));

		Map<String, String> entries = new LinkedHashMap<>();
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			ZipEntry entry;
			while ((entry = in.getNextEntry()) != null) {
				// ZipInputStream reports end of stream at the end of each entry, so each read gets
				// one file's content.
				entries.put(entry.getName(), new String(JavaIOUtils.readByteArrayFromStream(in), StandardCharsets.UTF_8));
			}
		}
		assertEquals("alpha", entries.get("a.txt"));
		assertEquals("beta", entries.get("b.txt"));
	}

	@Test
	void waitsForTasks() {
		ExecutorService executor = Executors.newFixedThreadPool(2);
		try {
			List<Future<?>> futures = new ArrayList<>();
			futures.add(executor.submit(() -> sleep(200)));
			futures.add(executor.submit(() -> sleep(100)));
			// Returns only after both sleeps end, whatever order they finish in.
			JavaIOUtils.waitForJobsCompletion(futures);
			assertTrue(futures.get(0).isDone() && futures.get(1).isDone());

			Future<?> endless = executor.submit(() -> sleep(60000));
			// A future that is still running is cancelled instead of being waited on.
			JavaIOUtils.completeOnCallJobs(new ArrayList<>(Arrays.asList(endless)));
			assertTrue(endless.isCancelled());
		} finally {
			executor.shutdownNow();
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that cancelling or shutdownNow sets while a sleep is
			// running.
			Thread.currentThread().interrupt();
		}
	}
}
