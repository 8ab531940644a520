/*
 * Drives edits on a table through a GarnelioDataManagerTableModel: toolbar buttons commit, roll
 * back, add rows, remove the selected rows and import a semicolon-separated CSV file. The model is
 * taken from the current table and looked up again whenever the table's model property changes.
 * CSV import opens a file chooser in the wrapper dialog, then feeds the header and each line
 * through a CSVMixer. The CSVMixer maps CSV columns to model columns and, for each line, runs the
 * caller's executable while the model's row factory is temporarily swapped.
 */
package garnelio.osgi.jexlib.common.swing.component.wizard;

import garnelio.osgi.jexlib.common.annotation.JexAction;
import garnelio.osgi.jexlib.common.annotation.injector.ActionInjector;
import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioDataManagerTableModel;
import garnelio.osgi.jexlib.core.action.Executable;
import garnelio.osgi.jexlib.data.object.DataObjectFactory;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.TableModel;

/**
 * Toolbar of import, add, remove, rollback and commit buttons for a table whose model is an
 * GarnelioDataManagerTableModel; actions are bound by ActionInjector from the annotated methods.
 */
public class JTableDataEditToolBar extends JToolBar
{
  private static final String actionBundle = "garnelio/osgi/jexlib/common/properties/Actions";
  private static final String actionDBPrefix = "DataBase";
  
  private JTable table;
  private final PropertyChangeListener tableListener;
  private GarnelioDataManagerTableModel tableModel;
  private final IWrapperDialog wrapperDialog;
  private final ActionListener csvFileChooserListener;
  
  private DataObjectFactory dataObjectFactory;
  private Executable<CSVMixer> csvMixerExecutable;

  public JTableDataEditToolBar(IWrapperDialog aWrapperDialog)
  {
    this(aWrapperDialog, null);
  }
  
  public JTableDataEditToolBar(IWrapperDialog aWrapperDialog, JTable aTable)
  {
    // The action map is read by method name just below, so the annotated methods must be bound
    // before the buttons are built.
    ActionInjector.inject(this, false);
    
    wrapperDialog = aWrapperDialog;
    csvFileChooserListener = new CSVFileChooserListener();
    
    setLayout(new FlowLayout(FlowLayout.LEADING, 4, 2));
    add(new JButton(getActionMap().get("importCSV")));
    add(new JButton(getActionMap().get("addRow")));
    add(new JButton(getActionMap().get("removeRow")));
    add(new JButton(getActionMap().get("rollback")));
    add(new JButton(getActionMap().get("commit")));

    // Registered only for the table's model property, so replacing the model makes tableModel
    // follow it.
    tableListener = new PropertyChangeListener()
    {
      @Override
      public void propertyChange(PropertyChangeEvent evt)
      {
        loadTableModel();        
      }
    };
    
    setTable(aTable);
  }
  
  public JTable getTable()
  {
    return table;
  }

  public void setTable(JTable aTable)
  {
    // Detaches from the previous table first, so that its later model changes no longer reach this
    // toolbar.
    if (table!=null)
    {
      table.removePropertyChangeListener(tableListener);
    }
    
    table = aTable;
    
    if (table!=null)
    {
      table.addPropertyChangeListener("model", tableListener);
    }
    
    loadTableModel();
  }
  
  /**
   * tableModel is null unless the table's current model is an GarnelioDataManagerTableModel; all
   * actions then do nothing.
   */
  private void loadTableModel()
  {
    if (table!=null)
    {
      TableModel localTableModel = table.getModel();
      if (localTableModel instanceof GarnelioDataManagerTableModel)
      {
        tableModel = (GarnelioDataManagerTableModel) localTableModel;
        return;
      }
    }
    tableModel = null;
  }
  
  public void setAllowEdition(boolean update, boolean insert, boolean delete)
  {
    getActionMap().get("commit").setEnabled(update);
    getActionMap().get("rollback").setEnabled(update);
    getActionMap().get("addRow").setEnabled(insert);
    getActionMap().get("removeRow").setEnabled(delete);
    // CSV import needs both insert and update rights plus a row factory, so call setCSVRowFactory
    // before this method or the import stays disabled.
    getActionMap().get("importCSV").setEnabled(insert && update && dataObjectFactory!=null);
  }
  
  @JexAction(prefix=actionDBPrefix, enabledProperty=false, source=actionBundle)
  public void commit()
  {
    if (tableModel!=null)
    {
      tableModel.commit();
    }
  }
  
  @JexAction(prefix=actionDBPrefix, enabledProperty=false, source=actionBundle)
  private void rollback()
  {
    if (tableModel!=null)
    {
      tableModel.rollback();
    }
  }
  
  @JexAction(prefix=actionDBPrefix, enabledProperty=false, source=actionBundle)
  private void addRow()
  {
    if (tableModel!=null)
    {
      tableModel.addRow();
    }
  }
  
  @JexAction(prefix=actionDBPrefix, enabledProperty=false, source=actionBundle)
  private void removeRow()
  {
    if (tableModel!=null && table!=null)
    {
      List<Integer> removedRows = new ArrayList<Integer>();
      // Selection indexes are in view order; converting them keeps removal correct when the table
      // is sorted or filtered.
      for (int viewRowIndex : table.getSelectedRows())
      {
        removedRows.add(table.convertRowIndexToModel(viewRowIndex));
      }
      
      // For example, view rows {0, 2} mapped to model rows {5, 1} become [1, 5]; removing 5 first
      // leaves row 1 where it was.
      Collections.sort(removedRows);
      
      // remove from the highest index so the remaining indexes stay valid
      for (int modelRowIndex=removedRows.size()-1; modelRowIndex>=0; modelRowIndex--)
      {
        tableModel.removeRow(removedRows.get(modelRowIndex));
      }
    }
  }

  @JexAction(prefix=actionDBPrefix, enabledProperty=false, source=actionBundle)
  private void importCSV()
  {
    if (tableModel!=null)
    {
      JFileChooser fileChooser = new JFileChooser();
      FileNameExtensionFilter filter = new FileNameExtensionFilter("CSV File Format", "csv");
      fileChooser.setFileFilter(filter);
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fileChooser.setAcceptAllFileFilterUsed(false);

      // The listener hides the dialog and detaches itself on the chooser's first action, whether
      // approve or cancel.
      fileChooser.addActionListener(csvFileChooserListener);
      
      try
      {
        // The chooser is shown with the import action's small icon; any failure from display is
        // only printed.
        wrapperDialog.display(fileChooser, "Import CSV File", (Icon) getActionMap().get("importCSV").getValue(Action.SMALL_ICON));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  private class CSVFileChooserListener implements ActionListener
  {
    @Override
    public void actionPerformed(ActionEvent e)
    {
      wrapperDialog.hide();
      
      JFileChooser fileChooser = (JFileChooser) e.getSource();
      fileChooser.removeActionListener(this);
      
      // Cancel only closes the dialog; nothing is read.
      if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand()))
      {
        File selectedFile = fileChooser.getSelectedFile();
        try
        {
          BufferedReader csvFile = new BufferedReader(new FileReader(selectedFile));
          
          CSVMixer csvMixer = new CSVMixer();
          
          String dataRow = csvFile.readLine();
          // An empty file has no header, so nothing is imported; a header that does not match
          // every model column aborts before any row is added.
          if(dataRow!=null && !csvMixer.setHeader(dataRow))
          {
            throw new RuntimeException("Unable to parse header");
          }
          
          // Counts data lines from 1 after the header, blank lines included, so an error message
          // names the failing line by that count.
          int rowIndex = 1;
          while((dataRow = csvFile.readLine()) != null)
          {
            // Rows before a failing line have already been added to the model.
            if(!csvMixer.addRow(dataRow))
            {
              throw new RuntimeException("Unable to parse row " + rowIndex++);
            }
            rowIndex++;
          }

          csvFile.close();
        }
        catch(FileNotFoundException e1)
        {
          // The error is shown to the user and then rethrown unchecked on the event dispatch
          // thread.
          JOptionPane.showMessageDialog(JTableDataEditToolBar.this, "Unable to find a valid CSV File", "Import CSV File", JOptionPane.ERROR_MESSAGE);
          throw new RuntimeException(e1);
        }
        catch(IOException ioe)
        {
          JOptionPane.showMessageDialog(JTableDataEditToolBar.this, "Unable to read CSV File", "Import CSV File", JOptionPane.ERROR_MESSAGE);
          throw new RuntimeException(ioe);
        }
      }
    }
  }
  
  /**
   * Both values are used by CSVMixer.addRow: the factory is installed on the model while the
   * executable runs for each line.
   */
  public void setCSVRowFactory(DataObjectFactory dataObjectFactory, Executable<CSVMixer> csvMixerExecutable)
  {
    this.dataObjectFactory = dataObjectFactory;
    this.csvMixerExecutable = csvMixerExecutable;
  }
  
  /**
   * Maps the columns of one CSV file onto the model and adds one model row per data line; it reads
   * tableModel when constructed, so create it only while a model is loaded.
   */
  public class CSVMixer
  {
    private String addedRow;
    private int columnSize;
    private final int modelSize;
    /**
     * Keys are model column indexes; values are the matching CSV field positions.
     */
    private final Map<Integer, Integer> columnMix = new HashMap<Integer, Integer>();
    
    public CSVMixer()
    {
      modelSize = tableModel.getColumnCount();
    }
    
    public boolean setHeader(final String headerRow)
    {
      // Each header field, with one leading # removed, is matched case-insensitively against the
      // model column names; e.g. header "#ID;Name;note" with model columns id and name gives {0=0,
      // 1=1}, and the extra note field is ignored.
      String[] headerArray = headerRow.split(";");
      columnSize = headerArray.length;
      
      for(int columnIndex=0; columnIndex<columnSize; columnIndex++)
      {
        String headerStr = headerArray[columnIndex];
        if(headerStr.startsWith("#")) headerStr = headerStr.substring(1);
        for(int modelIndex=0; modelIndex<modelSize; modelIndex++)
        {
          String columnName = tableModel.getColumn(modelIndex).getName();
          if(columnName != null && columnName.equalsIgnoreCase(headerStr))
          {
            columnMix.put(modelIndex, columnIndex);
            break;
          }
        }
      }
      // Succeeds only when every model column found a CSV field; a repeated header name overwrites
      // the earlier mapping without raising the count.
      if(columnMix.size() != modelSize) return false;
      
      return true;
    }
    
    public Map<Integer, Integer> getColumnMix()
    {
      return columnMix;
    }
    
    public String getAddedRow()
    {
      return addedRow;
    }
    
    public boolean addRow(final String addedRow)
    {
      // Blank or whitespace-only lines are skipped and count as success.
      if(addedRow.trim().length() == 0) return true;
      
      // String.split drops trailing empty fields, so with a three-column header the line "1;x;"
      // yields two fields and is rejected.
      final String[] rowArray = addedRow.split(";");
      if(rowArray.length != columnSize) return false;
      
      final DataObjectFactory dof = tableModel.getRowFactory();
      // Stored before the executable runs, so it can read the current line through getAddedRow
      // together with getColumnMix.
      this.addedRow = addedRow;
      
      // The CSV factory replaces the model's row factory only for this one addRow call, and the
      // previous factory is restored afterwards.
      tableModel.setRowFactory(dataObjectFactory);
      csvMixerExecutable.execute(this);
      tableModel.addRow();
      tableModel.setRowFactory(dof);

      return true;
    }
  }
}
