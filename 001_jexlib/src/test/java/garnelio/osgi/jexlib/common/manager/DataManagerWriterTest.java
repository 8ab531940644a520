/*
 * Tests a round trip through DataManagerWriter: one writer listens to a data manager and writes
 * each added issue to a log file, and a second writer pointed at the same file reads the records
 * back. The reading writer signals through its property change listeners that retrieval is done. A
 * small converter writes an issue as its id and subject, and the writer subclass skips drafts and
 * does not write on updates. Each reading test waits up to two seconds on a latch counted down by
 * that signal.
 */
package garnelio.osgi.jexlib.common.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garnelio.osgi.jexlib.common.util.bugtracking.IssueDM;
import garnelio.osgi.jexlib.common.util.bugtracking.IssueDO;
import garnelio.osgi.jexlib.data.object.persistance.DataObjectConverter;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class DataManagerWriterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Writes an issue as its id and subject. */
	static class IssueConverter implements DataObjectConverter<IssueDO<String>> {
		/**
		 * Set by the writer through setXStream; the last test reads it to check the instance
		 * handed over.
		 */
		XStream xstream;

		@Override
		public boolean canConvert(Class type) {
			return type == IssueDO.class;
		}

		@Override
		public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
			final IssueDO<?> issue = (IssueDO<?>) source;
			writer.startNode("id");
			writer.setValue(String.valueOf(issue.getIdentifier()));
			writer.endNode();
			writer.startNode("subject");
			writer.setValue(issue.getSubject());
			writer.endNode();
		}

		@Override
		public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
			// Reads the two children in the order marshal writes them, id then subject, without
			// checking node names.
			reader.moveDown();
			final String id = reader.getValue();
			reader.moveUp();
			reader.moveDown();
			final String subject = reader.getValue();
			reader.moveUp();
			// Only the id and subject survive the round trip; the four other constructor arguments
			// are null.
			return new IssueDO<String>(id, subject, null, null, null, null);
		}

		@Override
		public void setXStream(XStream xstream) {
			this.xstream = xstream;
		}

		@Override
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public Class<IssueDO<String>> getDataObjectClass() {
			// The raw cast is needed because a class literal cannot carry the type argument.
			return (Class) IssueDO.class;
		}
	}

	static class IssueWriter extends DataManagerWriter<String, IssueDO<String>> {
		IssueWriter(IssueDM<String> issues) {
			this(issues, new IssueConverter());
		}

		IssueWriter(IssueDM<String> issues, IssueConverter converter) {
			super(issues, 0, converter, DataManagerWriterTest.class.getClassLoader());
		}

		@Override
		protected boolean isSaveNeeded(IssueDO<String> dataObject) {
			// Subjects starting with draft are never saved, which is why the first test expects
			// two lines for three issues.
			return !dataObject.getSubject().startsWith("draft");
		}

		@Override
		protected boolean writeOnUpdate() {
			return false;
		}
	}

	@Test
	public void recordsAreWrittenAndReloaded() throws Exception {
		final File log = new File(folder.getRoot(), "issues.log");
		final IssueDM<String> issues = new IssueDM<String>();
		final IssueWriter writer = new IssueWriter(issues);
		issues.addDataManagerListener(writer);
		// The writer is registered and set up before any add, so all three adds reach it.
		writer.setupWriter(log.getPath());
		issues.addDataObject(new IssueDO<String>("A-1", "crash on start", null, null, null, null));
		issues.addDataObject(new IssueDO<String>("A-2", "draft note", null, null, null, null));
		issues.addDataObject(new IssueDO<String>("A-3", "slow table", null, null, null, null));
		// One line per saved record: A-1 and A-3, with the draft left out.
		assertEquals(2, Files.readAllLines(log.toPath()).size());

		final IssueWriter reader = new IssueWriter(new IssueDM<String>());
		final CountDownLatch retrieved = new CountDownLatch(1);
		// Any property change counts as the retrieval signal here.
		reader.addWriterPropertyChangeListener(event -> retrieved.countDown());
		reader.setupWriter(log.getPath());
		assertTrue(retrieved.await(2, TimeUnit.SECONDS));
		assertEquals(2, reader.getRetrievedDataSet().size());
		final IssueDO<String> first = reader.getRetrievedDataSet().iterator().next();
		assertEquals("A-1", first.getIdentifier());
		assertEquals("crash on start", first.getSubject());
	}

	@Test
	public void emptyFileStillSignalsRetrieval() throws Exception {
		final IssueWriter reader = new IssueWriter(new IssueDM<String>());
		final CountDownLatch retrieved = new CountDownLatch(1);
		reader.addWriterPropertyChangeListener(event -> retrieved.countDown());
		// No file is created at this path, yet retrieval must still be signalled.
		reader.setupWriter(new File(folder.getRoot(), "empty.log").getPath());
		assertTrue(retrieved.await(2, TimeUnit.SECONDS));
	}

	@Test
	public void accentedTextIsReloadedIntact() throws Exception {
		final File log = new File(folder.getRoot(), "issues.log");
		final IssueDM<String> issues = new IssueDM<String>();
		final IssueWriter writer = new IssueWriter(issues);
		issues.addDataManagerListener(writer);
		writer.setupWriter(log.getPath());
		issues.addDataObject(new IssueDO<String>("A-1", "caf\u00e9 cr\u00e8me", null, null, null, null));

		final IssueWriter reader = new IssueWriter(new IssueDM<String>());
		final CountDownLatch retrieved = new CountDownLatch(1);
		reader.addWriterPropertyChangeListener(event -> retrieved.countDown());
		reader.setupWriter(log.getPath());
		assertTrue(retrieved.await(2, TimeUnit.SECONDS));
		// The non-ASCII letters must come back unchanged through the write and the read.
		assertEquals("caf\u00e9 cr\u00e8me", reader.getRetrievedDataSet().iterator().next().getSubject());
	}

	/** The XStream the writer hands its converter, for nested values, reads back a type it writes. */
	@Test
	public void converterXStreamReadsBackWhatItWrites() {
		final IssueConverter converter = new IssueConverter();
		// Only the constructor call is needed: it hands the converter its XStream.
		new IssueWriter(new IssueDM<String>(), converter);
		final Color color = new Color(10, 20, 30);
		// Round-trips a Color, a type the converter itself does not handle.
		assertEquals(color, converter.xstream.fromXML(converter.xstream.toXML(color)));
	}
}
