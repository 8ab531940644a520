/*
 * Stand-in for the Java Web Start host API (javax.jnlp), gone from the JDK since 11: a muffin
 * store keeping each muffin as one file in a folder. A muffin URL must lie under the folder's URL
 * (the code base); the part after it, URL-encoded, names the file. Sizes are not limited.
 */
package javax.jnlp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Maps each muffin URL under the code base to a file named by the URL-encoded rest of that URL
 * plus ".muffin". getNames decodes those file names back and keeps the ones strictly below the
 * asked URL. create always grants the size asked for, whereas Java Web Start may grant less.
 */
final class FilePersistenceService implements PersistenceService {
	private static final String SUFFIX = ".muffin";

	private final File folder;
	private final String root;

	FilePersistenceService(final File folder) {
		this.folder = folder;
		String rootURL;
		try {
			rootURL = folder.toURI().toURL().toString();
		} catch (final MalformedURLException e) {
			rootURL = folder.toURI().toString();
		}
		this.root = rootURL;
	}

	private File file(final URL url) throws MalformedURLException {
		if (url == null || !url.toString().startsWith(root)) {
			throw new MalformedURLException("Not under the code base " + root + ": " + url);
		}
		return new File(folder, encode(url.toString().substring(root.length())) + SUFFIX);
	}

	private static String encode(final String name) {
		try {
			return URLEncoder.encode(name, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public long create(final URL url, final long maxsize) throws IOException {
		final File file = file(url);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("Cannot create the muffin folder " + folder);
		}
		if (!file.createNewFile()) {
			throw new IOException("Muffin already exists: " + url);
		}
		return maxsize;
	}

	@Override
	public FileContents get(final URL url) throws IOException {
		final File file = file(url);
		if (!file.isFile()) {
			throw new FileNotFoundException("No muffin " + url);
		}
		return new FileContents() {
			@Override
			public InputStream getInputStream() throws IOException {
				return new FileInputStream(file);
			}

			@Override
			public OutputStream getOutputStream(final boolean overwrite) throws IOException {
				return new FileOutputStream(file, !overwrite);
			}
		};
	}

	@Override
	public void delete(final URL url) throws IOException {
		final File file = file(url);
		if (!file.isFile()) {
			throw new FileNotFoundException("No muffin " + url);
		}
		if (!file.delete()) {
			throw new IOException("Cannot delete the muffin " + url);
		}
	}

	@Override
	public String[] getNames(final URL url) throws IOException {
		final String prefix = url.toString();
		if (!prefix.startsWith(root)) {
			throw new MalformedURLException("Not under the code base " + root + ": " + url);
		}
		final List<String> names = new ArrayList<String>();
		final String[] files = folder.list();
		if (files != null) {
			for (final String fileName : files) {
				if (fileName.endsWith(SUFFIX)) {
					final String muffin = root + URLDecoder.decode(fileName.substring(0, fileName.length() - SUFFIX.length()), "UTF-8");
					if (muffin.length() > prefix.length() && muffin.startsWith(prefix)) {
						names.add(muffin.substring(prefix.length()));
					}
				}
			}
		}
		return names.toArray(new String[names.size()]);
	}
}
