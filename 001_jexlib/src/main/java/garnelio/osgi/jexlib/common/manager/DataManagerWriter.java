/*
 * Persists data objects to an append-only XML file and reads them back. setupWriter opens the
 * file, starting a new one when the existing file was last written before today. It then starts a
 * pool task that parses every stored element into retrievedDataSet and fires a retrievedDataSet
 * property change. As a data manager listener, it appends one compact XML line for each inserted
 * object, and for each updated object when writeOnUpdate allows; both cases are gated by
 * isSaveNeeded. writer and reader stay null until setupWriter runs.
 */
package garnelio.osgi.jexlib.common.manager;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.CompactWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.AnyTypePermission;

import garnelio.osgi.jexlib.common.util.threading.ThreadPoolManager;
import garnelio.osgi.jexlib.data.manager.AbstractMutableListMapDM;
import garnelio.osgi.jexlib.data.manager.listener.DataManagerListener;
import garnelio.osgi.jexlib.data.manager.properties.ListableDataManager;
import garnelio.osgi.jexlib.data.object.GarnelioDataObject;
import garnelio.osgi.jexlib.data.object.GarnelioDataType;
import garnelio.osgi.jexlib.data.object.persistance.DataObjectConverter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class DataManagerWriter<K, V extends GarnelioDataObject<K>> implements DataManagerListener<ListableDataManager<K, GarnelioDataObject<K>>, V>
{

  private File targetFile;

  private final XStream xstream;

  private BufferedWriter writer;

  private FileInputStream reader;

  private boolean isDataRetrieved;

  /**
   * Ordered by where each identifier first appears in the file, holding that identifier's latest
   * version. Later reads add to this set without clearing it.
   */
  private final Set<V> retrievedDataSet = new LinkedHashSet<V>();

  private final DataObjectConverter<V> converter;

  private final PropertyChangeSupport propertyChangeSupport;

  /**
   * Aliases the data object class to its simple name, so written elements carry the end tag that
   * retreiveDatas searches for. The converter gets this XStream instance.
   */
  public DataManagerWriter(AbstractMutableListMapDM<K, V> dataManager, int delay, DataObjectConverter<V> dataConverter, ClassLoader classLoader)
  {
    xstream = new XStream(new DomDriver());
    xstream.setClassLoader(classLoader);
    xstream.registerConverter(dataConverter);

    xstream.alias(dataConverter.getDataObjectClass().getSimpleName(), dataConverter.getDataObjectClass());
    // XStream reads back every type it writes, as it did before it had type permissions.
    xstream.addPermission(AnyTypePermission.ANY);
    this.converter = dataConverter;
    this.converter.setXStream(xstream);
    this.propertyChangeSupport = new PropertyChangeSupport(this);
  }

  public void setupWriter(String targetPathFile)
  {
    this.targetFile = new File(targetPathFile);
    try
    {
      if (!this.targetFile.exists())
      {
        this.targetFile.createNewFile();
      }
      else
      {
        // File reports 0 when the modification time is unknown; such a file is kept as is.
        if (this.targetFile.lastModified() > 0)
        {
          // Start a fresh file when the existing one was last written before the end of yesterday
          Calendar yesterday = Calendar.getInstance();
          // Builds a cutoff of 23:59:59.999 on the previous day. Run on the 10th, a file last
          // written on the 9th at 18:00 is before the cutoff and is recreated, while one written
          // on the 10th at 00:30 is kept.
          yesterday.add(Calendar.DAY_OF_YEAR, -1);
          yesterday.set(Calendar.MINUTE, yesterday.getActualMaximum(Calendar.MINUTE));
          yesterday.set(Calendar.SECOND, yesterday.getActualMaximum(Calendar.SECOND));
          yesterday.set(Calendar.MILLISECOND, yesterday.getActualMaximum(Calendar.MILLISECOND));
          yesterday.set(Calendar.HOUR_OF_DAY, yesterday.getActualMaximum(Calendar.HOUR_OF_DAY));
          Calendar lastModified = Calendar.getInstance();
          lastModified.setTime(new Date(this.targetFile.lastModified()));
          if (lastModified.before(yesterday))
          {
            this.targetFile.delete();
            this.targetFile.createNewFile();
          }
        }
      }

      // Append mode puts new objects after the existing lines. UTF-8 matches the decoding in
      // nextElement.
      this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.targetFile, true), "UTF-8"));
      // A separate stream reads from the start of the file, independent of the append position.
      this.reader = new FileInputStream(this.targetFile);

      // Reading runs on a pool thread, so setupWriter returns before the data is loaded. Callers
      // poll isDataRetrieved or listen for the retrievedDataSet event.
      ThreadPoolManager.executeTask(new Runnable() {

        @Override
        public void run()
        {
          retreiveDatas();
        }

      }, false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

  }

  private void retreiveDatas()
  {
    Map<K, V> hashMap = new LinkedHashMap<K, V>();
    String xmlElement = null;
    try
    {
      // For a data object class named Item, this is "</Item>".
      String endTag = new StringBuilder("</").append(this.converter.getDataObjectClass().getSimpleName()).append(">").toString();
      // When no full closing tag exists before the end of the stream, the reader is rewound and
      // elements are assumed to be self-closing. The tag chosen for the first element is used for
      // all of them.
      long oldPosition = this.reader.getChannel().position();
      if ((xmlElement = nextElement(this.reader, endTag)) == null)
      {
        endTag = "/>";
        this.reader.getChannel().position(oldPosition);
        xmlElement = nextElement(this.reader, endTag);
      }

      while (xmlElement != null)
      {
        // Removes the newline written after each element, which otherwise leads the next chunk,
        // and any other tabs or line breaks.
        xmlElement = xmlElement.replaceAll("[\\t\\n\\r]", "");
        try
        {
          V dataObject = (V) this.xstream.fromXML(xmlElement);
          // A later element with the same identifier replaces the earlier one, so the newest write
          // wins while the map keeps first-seen order.
          hashMap.put(dataObject.getIdentifier(), dataObject);
        }
        catch (Exception e)
        {
          // skip elements that cannot be deserialized
        }
        xmlElement = nextElement(this.reader, endTag);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.retrievedDataSet.addAll(hashMap.values());
    // A null old value makes the event fire even when nothing was read.
    propertyChangeSupport.firePropertyChange("retrievedDataSet", null, this.retrievedDataSet.size());
    // Set after the event fires, so a listener reacting to that event can still read false here.
    isDataRetrieved = true;
  }

  /**
   * Empties the retrieved data and fires restoreDataManager with old value false and new value
   * true.
   */
  public void fireDataManagerRestored()
  {
    this.retrievedDataSet.clear();
    propertyChangeSupport.firePropertyChange("restoreDataManager", false, true);
  }

  public boolean isDataRetrieved()
  {
    return isDataRetrieved;
  }

  public Set<V> getRetrievedDataSet()
  {
    return retrievedDataSet;
  }

  /**
   * Reads byte by byte until the last bytes read match endTag, and returns everything read since
   * the previous element, including any leading whitespace. It returns null at the end of the
   * stream and drops a partial element. With endTag "/>" and input <a x="1"/>\n<a/>, the first
   * call returns <a x="1"/> and the second returns "\n<a/>".
   */
  private String nextElement(InputStream in, String endTag) throws IOException
  {
    ByteArrayOutputStream sb = new ByteArrayOutputStream();
    int pos = 0;
    int i;
    do
    {
      if ((i = in.read()) == -1)
      {
        return null;
      }
      // Bytes are collected and decoded as UTF-8 once the element is complete.
      sb.write(i);
      if (i == endTag.charAt(pos))
      {
        pos++;
      }
      else
      {
        pos = 0;
      }
    }
    while (pos != endTag.length());
    return sb.toString("UTF-8");
  }

  private void writeData(V dataObject)
  {

    try
    {
      StringWriter sw = new StringWriter();
      // CompactWriter keeps the whole element on one line, matching the one-element-per-line
      // layout that the reader expects.
      this.xstream.marshal(dataObject, new CompactWriter(sw));
      String xml = sw.toString();
      sw.close();

      this.writer.append(xml);
      this.writer.newLine();
      // Flushing after each object keeps the file current, so a later read sees it.
      this.writer.flush();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Subclass hook that decides per object whether inserts and updates are written at all.
   */
  protected abstract boolean isSaveNeeded(V dataObject);

  /**
   * Subclass hook that decides whether updates are written in addition to inserts.
   */
  protected abstract boolean writeOnUpdate();

  @Override
  public void onDataManagerInsert(ListableDataManager<K, GarnelioDataObject<K>> source, Integer index, V newDataObject)
  {
    if (isSaveNeeded(newDataObject))
    {
      writeData(newDataObject);
    }
  }

  /**
   * Deletions are not written, so removed objects stay in the file and are read again on the next
   * retrieval.
   */
  @Override
  public void onDataManagerDelete(ListableDataManager<K, GarnelioDataObject<K>> source, Integer index, V oldDataObject)
  {
  }

  @Override
  public void onDataManagerUpdate(ListableDataManager<K, GarnelioDataObject<K>> source, Integer index, GarnelioDataType garnelioDataType, V sourceDataObject, Object oldObject, Object newObject)
  {
    if (isSaveNeeded(sourceDataObject) && this.writeOnUpdate())
    {
      writeData(sourceDataObject);
    }
  }

  public void addWriterPropertyChangeListener(PropertyChangeListener listener)
  {
    this.propertyChangeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Counterpart of addWriterPropertyChangeListener.
   */
  public void removeSubscribableChangeListener(PropertyChangeListener listener)
  {
    this.propertyChangeSupport.removePropertyChangeListener(listener);
  }

}
