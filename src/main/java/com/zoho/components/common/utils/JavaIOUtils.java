/*
 * Static helpers for file, stream, properties, JSON, serialization, zip and Future handling, plus
 * null-tolerant closers for streams, readers, writers and JDBC objects. Most readers open a
 * resource in a try block and release it in finally or try-with-resources, often through the close
 * helpers defined here. Most public methods catch failures, log them and return null, an empty
 * value or partial data. The write helpers (writeIntoFile, appendContentToFile,
 * createAndWriteFile, writeStreamIntoFile) and copyFileUsingStream, getContent, utf8Encode and
 * objectToList let exceptions propagate instead. Byte reading and zipping share the private copy
 * loop, and the public serialize and deserialize wrap private stream-based overloads.
 */
package com.zoho.components.common.utils;

import com.zoho.components.common.logger.Level;
import com.zoho.components.common.logger.LoggerUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JavaIOUtils
{
	/**
	 * Buffer length in bytes for toByteArray and zipIt.
	 */
	private static final int COPY_DEFAULT_BUFFER_SIZE = 4096;
	/**
	 * Value InputStream.read returns at end of stream.
	 */
	private static final int EOF = -1;

	/**
	 * Never returns null: any failure, such as a missing file, is logged and an empty Properties
	 * comes back.
	 */
	public static Properties loadProperties(String path)
	{
		FileInputStream fStream = null;

		try
		{
			Properties properties = new Properties();
			fStream = new FileInputStream(path);
			properties.load(fStream);
			return properties;
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "loadProperties", Level.WARNING, "Exception ::: ", e);
		}
		finally
		{
			closeInputStream(fStream);
		}

		return new Properties();
	}

	/**
	 * Loads the file, overlays every map entry on it, then rewrites the whole file through
	 * Properties.store; an empty map leaves the file untouched, and the loaded properties are
	 * returned either way.
	 */
	public static Properties modifyProperties(String path, HashMap<String, String> hashMap)
	{
		FileOutputStream fStream = null;
		Properties properties = null;

		try
		{
			// Must finish, and close its input, before the FileOutputStream below opens the same
			// path, because that open truncates the file.
			properties = loadProperties(path);

			if ( properties != null && hashMap.size() > 0 )
			{
				// Opened only after the load above; from here on the file is empty until store
				// writes the merged set.
				fStream = new FileOutputStream(path);
				Set<String> keys = hashMap.keySet();
				for (String key : keys)
				{
					properties.put(key, hashMap.get(key));
				}

				properties.store(fStream, null);
			}
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "modifyProperties", Level.WARNING, "Exception ::: ", e);
		}
		finally
		{
			closeOutputStream(fStream);
		}
		return properties;
	}

	/**
	 * Each close helper accepts null and logs, rather than throws, any failure, so it can sit in a
	 * finally block without hiding the original exception.
	 */
	public static void closeInputStream(InputStream stream)
	{
		try
		{
			if ( stream != null )
			{
				stream.close();
			}
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "closeInputStream", Level.WARNING, "Exception ::: ", e);
		}
	}

	public static void closeOutputStream(OutputStream stream)
	{
		try
		{
			if ( stream != null )
			{
				stream.close();
			}
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "closeOutputStream", Level.WARNING, "Exception ::: ", e);
		}
	}

	public static void closeReader(Reader reader)
	{
		try
		{
			if ( reader != null )
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "closeReader", Level.WARNING, "Exception ::: ", e);
		}
	}

	public static void closeWriter(Writer writer)
	{
		try
		{
			if ( writer != null )
			{
				writer.close();
			}
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "closeWriter", Level.WARNING, "Exception ::: ", e);
		}
	}

	public static void closeConnection(Connection connection)
	{
		try
		{
			if ( connection != null )
			{
				connection.close();
			}
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "closeConnection", Level.WARNING, "Exception ::: ", e);
		}
	}

	public static void closeStatement(Statement statement)
	{
		try
		{
			if ( statement != null )
			{
				statement.close();
			}
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "closeStatement", Level.WARNING, "Exception ::: ", e);
		}
	}

	public static void closeResultSet(ResultSet resultSet)
	{
		try
		{
			if ( resultSet != null )
			{
				resultSet.close();
			}
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "closeResultSet", Level.WARNING, "Exception ::: ", e);
		}
	}

	/**
	 * Blocks until every future reports done, one after another; a null or invalid list, as judged
	 * by AssertUtil.isValidList, returns at once.
	 */
	public static void waitForJobsCompletion(List<Future<?>> taskControllers)
	{
		if (!AssertUtil.isValidList( taskControllers ) )
		{
			return;
		}

		for (Future<?> future : taskControllers)
		{
			waitForJobCompletion(future);
		}
	}

	/**
	 * Gives each future its own three-second wait, so a list of n futures can take up to about 3n
	 * seconds.
	 */
	public static void completeOnCallJobs(List<Future<?>> taskControllers)
	{
		if (!AssertUtil.isValidList( taskControllers ) )
		{
			return;
		}

		for (Future<?> future : taskControllers)
		{
			completOnCallJobs(future);
		}
	}

	/**
	 * Waits up to three seconds for the result; on timeout the task is cancelled with
	 * interruption, and failures inside the task are only logged.
	 */
	public static void completOnCallJobs(Future<?> future)
	{
		if (future != null)
		{
			try
			{
				future.get(3, TimeUnit.SECONDS);
			}
			catch (TimeoutException te)
			{
				LoggerUtil.log(JavaIOUtils.class, "completOnCallJobs", Level.WARNING, "TimeoutException While Running Task", te);
				future.cancel(true);
			}
			catch (InterruptedException ie)
			{
				// Restores the interrupt flag that the interrupted wait cleared, so callers
				// further up can still see it.
				Thread.currentThread().interrupt();
				LoggerUtil.log(JavaIOUtils.class, "completOnCallJobs", Level.WARNING, "InterruptedException While Running Task", ie);
			}
			catch (Exception e)
			{
				LoggerUtil.log(JavaIOUtils.class, "completOnCallJobs", Level.WARNING, "ERR_RUNNING_TASK", e);
			}
		}
	}

	/**
	 * Spins on isDone without sleeping, keeping the calling thread busy until the task ends; its
	 * result or exception is never read.
	 */
	public static void waitForJobCompletion(Future<?> future)
	{
		if (future != null)
		{
			try
			{
				while (!future.isDone()) {}
			}
			catch (Exception e)
			{
				LoggerUtil.log(JavaIOUtils.class, "waitForJobCompletion", Level.WARNING, "Exception ::: ", e);
			}
		}
	}

	/**
	 * Arrays become a fixed-size list backed by the array, collections are copied, and JSONArray
	 * elements are copied in order; any other object gives an empty list, and a null object throws
	 * NullPointerException.
	 */
	public static List<Object> objectToList(Object object) throws Exception
	{
		List<Object> list = new ArrayList<>();

		if ( object.getClass().isArray() )
		{
			list = Arrays.asList( (Object[]) object );
		}
		else if ( object instanceof Collection )
		{
			list = new ArrayList<>( (Collection<?>) object );
		}
		else if ( object instanceof JSONArray )
		{
			list = new ArrayList<>();
			JSONArray jsonArray = (JSONArray) object;
			for ( int i = 0; i < jsonArray.length(); i++ )
			{
				list.add( jsonArray.get( i ) );
			}
		}

		return list;
	}

	/**
	 * Overwrites dest with source's bytes; I/O errors propagate, but both streams are still
	 * closed.
	 */
	public static void copyFileUsingStream(File source, File dest) throws IOException
	{
		InputStream is = null;
		OutputStream os = null;

		try
		{
			is = new FileInputStream(source);
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];

			int length;

			// Stops on any read result of zero or less, which for a blocking file stream means end
			// of file.
			while ((length = is.read(buffer)) > 0)
			{
				os.write(buffer, 0, length);
			}
		}
		finally
		{
			closeInputStream(is);
			closeOutputStream(os);
		}
	}

	/**
	 * Parses straight from the reader through JSONTokener; a null file, a missing file or invalid
	 * JSON is logged and gives null.
	 */
	public static JSONObject readJSONObjectFromFile(File file)
	{
		FileReader reader = null;

		try
		{
			if ( file == null )
			{
				return null;
			}

			reader = new FileReader( file );
			JSONTokener tokener = new JSONTokener( reader );
			JSONObject jsonObject = new JSONObject( tokener );

			return jsonObject;
		}
		catch ( Exception e )
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "readJSONObjectFromFile", Level.WARNING, "Exception ::: ", e);
		}
		finally
		{
			closeReader( reader );
		}

		return null;
	}

	public static File writeIntoFile(File file, String content) throws Exception
	{
		return writeFileData(file, content, false);
	}

	public static File appendContentToFile(File file, String content) throws Exception
	{
		return writeFileData(file, content, true);
	}

	public static File createAndWriteFile(String path, String content) throws Exception
	{
		File file = new File(path);
		return writeFileData(file, content, false);
	}

	/**
	 * Shared writer for the three public write methods; append selects between adding to the file
	 * and replacing its content.
	 */
	private static File writeFileData(File file, String content, boolean append) throws Exception
	{

		FileWriter fileWriter = null;

		try
		{
			// Checked before the FileWriter opens, so a null content never truncates an existing
			// file.
			if (content == null)
			{
				throw new RuntimeException("File content to write cannot be null");
			}

			// FileWriter encodes with the platform default charset.
			fileWriter = new FileWriter(file, append);
			fileWriter.write(content);
		}
		finally
		{
			if (fileWriter != null)
			{
				fileWriter.flush();
				fileWriter.close();
			}
		}

		return file;

	}

	/*
	 * This Method Will Write the Inputstream into given file. It closes the Input Stream and OutputStream, and throws
	 * the errors while writing.
	 * @param1 the file where the stream needs to write. @param2 the InputStream to write the given file. @return the file with
	 * Inputstream content.
	 */

	public static File writeStreamIntoFile(File file, InputStream is) throws Exception
	{

		OutputStream os = null;
		try
		{
			if (is == null)
			{
				throw new RuntimeException("File Stream to write cannot be null");
			}

			os = new FileOutputStream(file);
			byte[] b = new byte[2048];
			int length;

			while ((length = is.read(b)) != EOF)
			{
				os.write(b, 0, length);
			}

			is.close();
			os.close();
		}
		finally
		{
			closeInputStream(is);
			closeOutputStream(os);
		}

		return file;

	}

	/*
	 * This Method Will return the Content of Reader as String.
	 *
	 * @param1 Reader Object to get the content from.
	 *
	 * @return the String content of Reader.
	 *
	 * @exception IOException
	 */

	public static String getContent(Reader reader) throws IOException
	{

		// Each line is stored with a trailing "\n" whatever its original terminator, so "a\r\nb"
		// becomes "a\nb\n"; the given reader is closed through the BufferedReader.
		if (reader == null)
		{
			return null;
		}

		String text = null;
		StringBuilder content = new StringBuilder();

		try (BufferedReader bReader = new BufferedReader(reader))
		{
			while ((text = bReader.readLine()) != null)
			{
				content.append(text + "\n");
			}
		}

		return content.toString();
	}

	/**
	 * Form-style URL encoding, so a space becomes "+" and "é" becomes "%C3%A9".
	 */
	public static String utf8Encode(String text) throws UnsupportedEncodingException
	{
		return URLEncoder.encode(text, "UTF-8");
	}

	/**
	 * Returns null rather than throwing when the text cannot be decoded, for example on a bad
	 * percent sequence.
	 */
	public static String utf8decode(String text)
	{
		try
		{
			return URLDecoder.decode(text, "UTF-8");
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * Writes the object graph into an in-memory buffer that starts at 512 bytes and grows as
	 * needed.
	 */
	private static byte[] serialize(Serializable obj) throws IOException
	{
		final ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
		serialize(obj, baos);
		return baos.toByteArray();
	}

	/**
	 * Closing the ObjectOutputStream also closes the given stream.
	 */
	private static void serialize(Serializable obj, OutputStream outputStream) throws IOException
	{
		if (outputStream == null)
		{
			throw new IllegalArgumentException("The OutputStream must not be null");
		}

		try (final ObjectOutputStream out = new ObjectOutputStream(outputStream))
		{
			// stream closed in the finally
			out.writeObject(obj);
		}
	}

	/**
	 * <p>
	 * Serialize an object instance to a byte array.
	 * </p>
	 *
	 * @param object
	 *            The object to serialize.
	 *
	 * @return A new byte array The serialized representation of the object.
	 */
	public static byte[] serialize(Object object)
	{
		// Stays null when the object is null, not Serializable, or fails to serialize, for example
		// because a field holds a non-serializable value.
		byte[] byteArray = null;

		try
		{
			if (object != null && object instanceof Serializable)
			{
				byteArray = serialize((Serializable) object);
			}
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "serialize", Level.WARNING, "Object ::: " + object + " , Exception ::: ", e);
		}

		return byteArray;
	}

	/**
	 * The cast to T is unchecked, so a type mismatch shows up as a ClassCastException where the
	 * caller assigns the result, not here.
	 */
	private static <T> T deserialize(InputStream inputStream) throws IOException, ClassNotFoundException
	{
		if (inputStream == null)
		{
			throw new IllegalArgumentException("The InputStream must not be null");
		}

		try (final ObjectInputStream in = new ObjectInputStream(inputStream))
		{
			// stream closed in the finally
			@SuppressWarnings("unchecked")
			final T obj = (T) in.readObject();
			return obj;
		}
	}

	/**
	 * <p>
	 * Deserialize an object instance from a byte array.
	 * </p>
	 *
	 * @param byteArray
	 *            The serialized array.
	 *
	 * @return Object represented by a byte array
	 */
	public static <T> T deserialize(byte[] byteArray)
	{
		try
		{
			// Null or empty input returns null without creating an ObjectInputStream, which would
			// fail on a missing header.
			if (byteArray == null || byteArray.length <= 0)
			{
				return null;
			}

			return deserialize(new ByteArrayInputStream(byteArray));
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "deserialize", Level.WARNING, "Exception ::: ", e);
		}

		return null;
	}

	/**
	 * Returns the number of bytes copied and leaves both streams open; a read that returns zero
	 * simply loops again.
	 */
	private static long copy(InputStream input, OutputStream output, byte[] buffer) throws IOException
	{
		long count = 0;
		int n;
		while (EOF != (n = input.read(buffer)))
		{
			output.write(buffer, 0, n);
			count += n;
		}
		return count;
	}

	/**
	 * Drains the stream into memory; the caller's input stream is left open.
	 */
	private static byte[] toByteArray(InputStream input) throws IOException
	{
		if (input == null)
		{
			return null;
		}

		try (ByteArrayOutputStream output = new ByteArrayOutputStream())
		{
			copy(input, output, new byte[JavaIOUtils.COPY_DEFAULT_BUFFER_SIZE]);
			return output.toByteArray();
		}
	}

	/**
	 * Returns null for a null stream or on failure, and does not close the stream it is given.
	 */
	public static byte[] readByteArrayFromStream(InputStream inputStream)
	{
		try
		{
			return toByteArray(inputStream);
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "readByteArrayFromStream", Level.WARNING, "Exception ::: ", e);
		}

		return null;
	}

	/**
	 * The file stream is closed by try-with-resources; a null file, missing file or read error
	 * yields null.
	 */
	public static byte[] readByteArrayFromFile(File file)
	{
		try
		{
			if (file == null)
			{
				return null;
			}

			try (FileInputStream fInputStream = new FileInputStream(file))
			{
				return toByteArray(fInputStream);
			}
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "readByteArrayFromFile", Level.WARNING, "Exception ::: ", e);
		}

		return null;
	}

	/**
	 * Each file becomes a flat entry named only by its file name, so two files with the same name
	 * make putNextEntry throw, which is logged and ends the loop with a partial archive.
	 */
	public static void zipIt(File zipFile, List<File> files)
	{
		if (!AssertUtil.isValidList(files))
		{
			return;
		}

		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile)))
		{
			for (File file : files)
			{
				ZipEntry ze = new ZipEntry(file.getName());
				zos.putNextEntry(ze);

				try (FileInputStream in = new FileInputStream(file))
				{
					copy(in, zos, new byte[JavaIOUtils.COPY_DEFAULT_BUFFER_SIZE]);
					zos.closeEntry();
				}
			}
		}
		catch (Exception e)
		{
			LoggerUtil.logPlusDMail(JavaIOUtils.class, "zipIt", Level.WARNING, "Exception ::: ", e);
		}
	}

	public static Set<String> getDataFromTextFile(String fileName)
	{
		return getDataFromTextFile(new File(fileName));
	}

	/**
	 * Each line is lower-cased and trimmed; lines that AssertUtil.isValid rejects or that start
	 * with "#" are skipped, and duplicates collapse while first-seen order is kept.
	 */
	public static Set<String> getDataFromTextFile(File fileName)
	{
		Set<String> dataFromTextFile = new LinkedHashSet<>();
		FileInputStream fip = null;
		try
		{
			if (fileName.exists())
			{
				fip = new FileInputStream(fileName);
			}
			if (fip == null)
			{
				// A missing file gives null, whereas a read error gives the lines collected so
				// far.
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(fip));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.toLowerCase().trim();
				if (AssertUtil.isValid(line) && !line.startsWith("#"))
				{
					dataFromTextFile.add(line);
				}
			}
		}
		catch (Exception e)
		{
			LoggerUtil.log(JavaIOUtils.class, "getDataFromTextFile", Level.WARNING, "Exception ::: {0}", e);
		}
		finally
		{
			if (fip != null)
			{
				try
				{
					fip.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return dataFromTextFile;
	}

	/**
	 * Lines are joined without separators before parsing, so a string literal broken across lines
	 * loses its line break; a missing or null file and invalid JSON both give null.
	 */
	public static JSONObject getJSONObjectFromFile(File jsonFile)
	{
		FileInputStream fip = null;
		try
		{
			if (jsonFile.exists())
			{
				fip = new FileInputStream(jsonFile);
			}
			if (fip == null)
			{
				return null;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(fip));
			StringBuilder buffer = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null)
			{
				buffer.append(line);
			}
			return new JSONObject(buffer.toString());

		}
		catch (Exception e)
		{
			LoggerUtil.log(JavaIOUtils.class, "getJSONObjectFromFile", Level.SEVERE, "Exception : {0}", e);
		}
		finally
		{
			if (fip != null)
			{
				try
				{
					fip.close();
				}
				catch (IOException e)
				{

				}
			}
		}
		return null;
	}

	/**
	 * Same line-joining read as getJSONObjectFromFile, but the text must parse as a JSON array.
	 */
	public static JSONArray getJSONArrayFromFile(File jsonFile)
	{
		FileInputStream fip = null;
		try
		{
			if (jsonFile.exists())
			{
				fip = new FileInputStream(jsonFile);
			}
			if (fip == null)
			{
				return null;
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(fip));
			StringBuilder buffer = new StringBuilder();
			String line;
			while ((line = br.readLine()) != null)
			{
				buffer.append(line);
			}
			return new JSONArray(buffer.toString());

		}
		catch (Exception e)
		{
			LoggerUtil.log(JavaIOUtils.class, "getJSONArrayFromFile", Level.SEVERE, "Exception : {0}", e);
		}
		finally
		{
			if (fip != null)
			{
				try
				{
					fip.close();
				}
				catch (IOException e)
				{

				}
			}
		}
		return null;
	}

	/**
	 * Same filtering as getDataFromTextFile, but duplicates are kept, in file order.
	 */
	public static ArrayList<String> getArrayListFromTextFile(File fileName)
	{
		ArrayList<String> dataFromTextFile = new ArrayList<>();
		FileInputStream fip = null;
		try
		{
			if (fileName.exists())
			{
				fip = new FileInputStream(fileName);
			}
			if (fip == null)
			{
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(fip));
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.toLowerCase().trim();
				if (AssertUtil.isValid(line) && !line.startsWith("#"))
				{
					dataFromTextFile.add(line);
				}
			}
		}
		catch (Exception e)
		{
			LoggerUtil.log(JavaIOUtils.class, "getArrayListFromTextFile", Level.WARNING, "Exception ::: {0}", e);
		}
		finally
		{
			if (fip != null)
			{
				try
				{
					fip.close();
				}
				catch (IOException e)
				{
				}
			}
		}
		return dataFromTextFile;
	}
}
