package garnelio.osgi.jexlib.common.util.table;

import garnelio.osgi.jexlib.common.annotation.injector.ResourceInjector;
import garnelio.osgi.jexlib.common.swing.component.IWrapperDialog;
import garnelio.osgi.jexlib.common.swing.table.column.GarnelioTableColumn;
import garnelio.osgi.jexlib.common.swing.table.model.GarnelioTableModel;
import garnelio.osgi.jexlib.common.swing.table.renderer.MetaTableCellRenderer;
import garnelio.osgi.jexlib.common.swing.table.renderer.basic.DefaultDoubleCellRenderer;
import garnelio.osgi.jexlib.common.utilities.SeparatorUtilities;
import garnelio.osgi.jexlib.core.utilities.swing.PaintUtilities;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.LinkedList;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

public class TableExcelExporter extends AbstractTableExporter
{

	private static char COLUMN_SEPARATOR = SeparatorUtilities.COLUMN_SEPARATOR;

	private static char DECIMAL_SEPARATOR = SeparatorUtilities.DECIMAL_SEPARATOR;

	private static String LINE_SEPARATOR = SeparatorUtilities.LINE_SEPARATOR;

	private final ExporterOptionPanel exporterPanel;

	private final DecimalFormat decimalFormat = new DecimalFormat();

	private final boolean parentInspectorAvailable;

	public TableExcelExporter(IWrapperDialog aWrapperDialog, Set<JTable> sources)
	{
		this(aWrapperDialog, null, sources);
	}

	public TableExcelExporter(IWrapperDialog aWrapperDialog, LinkedList<TableExporterProperties> tablesProperties, Set<JTable> sources)
	{
		super(tablesProperties, sources);
		wrapperDialog = aWrapperDialog;
		exporterPanel = new ExporterOptionPanel(this);
		if(aWrapperDialog != null)
		{
			this.wrapperDialog = aWrapperDialog;
			parentInspectorAvailable = true;
		}
		else
		{
			parentInspectorAvailable = false;
			wrapperDialog = new IWrapperDialog()
			{
				private JDialog exporterOption = null;

				@Override
				public void display(Component displayedComponent, String dialogName, Icon dialogIcon) throws Exception
				{
					JTable table = sources.iterator().next();

					Window parent;
					if(table != null)
					{
						parent = SwingUtilities.getWindowAncestor(table);
					}
					else
					{
						parent = null;
					}
					exporterOption = new JDialog(parent, dialogName, Dialog.ModalityType.APPLICATION_MODAL);
					exporterOption.getContentPane().add(displayedComponent);
					exporterOption.setIconImage(PaintUtilities.iconToImage(dialogIcon));
					exporterOption.pack();
					exporterOption.setLocationRelativeTo(parent);
					exporterOption.setVisible(true);
				}

				@Override
				public void hide()
				{
					if(exporterOption != null)
					{
						exporterOption.setVisible(false);
						exporterOption.dispose();
					}
				}
			};
		}
		try
		{
			wrapperDialog.display(exporterPanel, "CSV Exporter options panel", ResourceInjector.getIcon(TableExcelExporter.class, "/garnelio/osgi/jexlib/common/icons/16/export_csv_16.png"));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	public boolean isParentInspectorAvailable()
	{
		return parentInspectorAvailable;
	}

	public void storeTable()
	{

		boolean isAllTableToExport = exporterPanel.isAllTableToExport();

		if(exporterPanel.isTabCharSeparator())
		{
			COLUMN_SEPARATOR = '\u0009';
		}
		else if(!exporterPanel.isTabCharSeparator() && exporterPanel.getColumnSeparator() != COLUMN_SEPARATOR)
		{
			COLUMN_SEPARATOR = exporterPanel.getColumnSeparator();
		}

		if(exporterPanel.getDecimalSeparator() != DECIMAL_SEPARATOR)
		{
			DECIMAL_SEPARATOR = exporterPanel.getDecimalSeparator();
		}

		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
		decimalFormatSymbols.setDecimalSeparator(DECIMAL_SEPARATOR);
		decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

		decimalFormat.setGroupingUsed(false);

		StringBuilder data = new StringBuilder();

		Object cellValue;
		Object value;

		ExporterOptionPanel.MultipleExportType multipleExportType = exporterPanel.getMultiExportType();

		switch(multipleExportType)
		{
			case SEPARATE_FILES:
			case BELOW_TO_EACH_OTHER:
			case NOT_ACTIVE:
				int fileIndex = 1;
				int tableIndex = 0;
				for(JTable tableSource : tablesSource)
				{

					if(tablesProperties != null && tablesProperties.get(tableIndex) != null)
					{
						String header = tablesProperties.get(tableIndex).getTableHeader();
						if(header != null)
						{
							data.append(header);
							data.append(LINE_SEPARATOR);
						}
					}

					boolean isIncludeColumnHeader = exporterPanel.isIncludeColumnHeader();

					for(int row = 0; row < tableSource.getRowCount(); ++row)
					{
						if(isAllTableToExport || tableSource.isRowSelected(row))
						{
							for(int col = 0; col < tableSource.getColumnCount(); ++col)
							{
								if(isIncludeColumnHeader)
								{
									String headerValue = getColumnHeader(tableSource, col);
									data.append(headerValue);
								}
								else
								{
									cellValue = getCellValue(tableSource, row, col);
									data.append(cellValue);
								}
							}

							if(isIncludeColumnHeader)
							{
								// On vient de charger la liste des headers, on doit recommencer pour
								// les
								// données
								isIncludeColumnHeader = false;
								row--;
							}

							// Fin de la ligne
							data.append(LINE_SEPARATOR);
						}
					}

					// Ajout de ligne vide si on mets bout à bout
					if(multipleExportType.equals(ExporterOptionPanel.MultipleExportType.BELOW_TO_EACH_OTHER))
					{
						data.append(LINE_SEPARATOR);
					}
					else if(multipleExportType.equals(ExporterOptionPanel.MultipleExportType.SEPARATE_FILES))
					{
						// Ecriture valeurs dans fichier spécifique
						writeData(data, getTargetFileNameByIndex(fileIndex));

						// Réinit pour prochain fichier
						data.setLength(0);
						fileIndex++;
					}

					tableIndex++;
				}
				if(multipleExportType.equals(ExporterOptionPanel.MultipleExportType.BELOW_TO_EACH_OTHER) || multipleExportType.equals(ExporterOptionPanel.MultipleExportType.NOT_ACTIVE))
				{
					writeData(data.toString());
				}
				break;

			case NEXT_TO_EACH_OTHER:
				{
					// Tables l'une à côté de l'autre
					int maxRowCount = Integer.MIN_VALUE;
					for(JTable tableSource : tablesSource)
					{
						if(tableSource.getRowCount() > maxRowCount)
						{
							maxRowCount = tableSource.getRowCount();
						}
					}
	
					boolean isIncludeColumnHeader = exporterPanel.isIncludeColumnHeader();
	
					String columnName;
					if(isIncludeColumnHeader)
					{
						for(JTable tableSource : tablesSource)
						{
							for(int colIndex = 0; colIndex < tableSource.getColumnCount(); colIndex++)
							{
								columnName = getColumnHeader(tableSource, colIndex);
								data.append(columnName);
							}
						}
						data.append(LINE_SEPARATOR);
					}
	
					int rowIndex = 0;
					while(rowIndex < maxRowCount)
					{
	
						boolean addLineSeparator = false;
						StringBuilder rowData = new StringBuilder();
						for(JTable tableSource : tablesSource)
						{
	
							// Si table trop petite, on passe à la suivante
							if(rowIndex >= tableSource.getRowCount())
							{
								for(int colIndex = 0; colIndex < tableSource.getColumnCount(); colIndex++)
								{
									rowData.append(COLUMN_SEPARATOR);
								}
								continue;
							}
	
							// Si table non sélectionnées et qu'on souhaite ne récupérer que celles
							// sélectionnées, on passe à la suivante
							if(!isAllTableToExport && !tableSource.isRowSelected(rowIndex))
							{
								// Si aucune ligne dans les colonnes, on n'ajoute pas d'espace pour ne pas
								// décaler les tables suivantes
								continue;
							}
	
							addLineSeparator = true;
							for(int colIndex = 0; colIndex < tableSource.getColumnCount(); colIndex++)
							{
								value = getCellValue(tableSource, rowIndex, colIndex);
								rowData.append(value);
							}
						}
	
						if(addLineSeparator)
						{
							data.append(rowData).append(LINE_SEPARATOR);
						}
						rowIndex++;
	
					}
	
					writeData(data.toString());
				}
		}
	}

	private String getColumnHeader(JTable table, int col)
	{
		GarnelioTableColumn tableColumn = ((GarnelioTableModel) table.getModel()).getColumn(table.convertColumnIndexToModel(col));

		StringBuffer columnName = new StringBuffer();
		if(tableColumn.getGroup() != null && tableColumn.getGroup().length > 0)
		{
			String group;
			for(int j = 0; j < tableColumn.getGroup().length; j++)
			{
				group = tableColumn.getGroup()[j];
				// On supprime les * du nom de groupe
				group = group.replace("*", "");
				// On retire les _
				group = group.replace("_", "");
				columnName.append(group);
				// On ajoute le point entre chaque nom de catégorie
				columnName.append(".");
			}
		}

		// Si nom de colonne non vide, on le prend sinon on prend la description
		if(tableColumn.getName() != null && !tableColumn.getName().isEmpty())
		{
			columnName.append(tableColumn.getName());
		}
		else
		{
			columnName.append(tableColumn.getDescription());
		}

		return removeAnySeparator(columnName.toString().toUpperCase()) + COLUMN_SEPARATOR;
	}

	// Retourne la valeur telle que rendue par le renderer de la cellule
	private Object getCellValue(JTable table, int row, int col)
	{

		Object value = table.getValueAt(row, col);

		TableCellRenderer renderer = null;

		if(table.getCellRenderer(row, col) instanceof MetaTableCellRenderer)
		{
			renderer = ((MetaTableCellRenderer) table.getCellRenderer(row, col)).getRenderer();
		}
		else
		{
			renderer = table.getCellRenderer(row, col);
		}

		Component cmp = renderer.getTableCellRendererComponent(table, value, false, false, row, col);

		if(value != null)
		{
			if(cmp instanceof JLabel)
			{
				JLabel label = (JLabel) cmp;
				if((value instanceof Number) && label.getText() != null && !label.getText().isEmpty())
				{
					if(renderer instanceof DefaultDoubleCellRenderer)
					{
						decimalFormat.setMaximumFractionDigits(((DefaultDoubleCellRenderer) renderer).getDecimalFormat().getMaximumFractionDigits());
					}

					value = decimalFormat.format(value);
				}
				else if(value instanceof Boolean && (label.getToolTipText() == null || label.getText() == null))
				{
					value = Boolean.toString((Boolean) value);
				}
				else if(label.getText() != null && !label.getText().isEmpty())
				{
					value = label.getText();
				}
				// Texte vide : on prend le tooltip s'il existe
				else if(label.getToolTipText() != null)
				{
					value = label.getToolTipText();
				}
				else
				{
					value = "";
				}
			}
			else if(value instanceof Double)
			{
				value = decimalFormat.format(value);
			}
			else
			{
				value = value.toString();
			}
		}
		else
		{
			value = "";
		}

		return removeAnySeparator(value.toString()) + COLUMN_SEPARATOR;
	}

	private File getTargetFileNameByIndex(int fileIndex)
	{
		// Ajout index dans le nom de fichier car multiple fichiers
		String path = getTargetFile().getAbsolutePath();

		String directory = path.substring(0, path.lastIndexOf("\\") + 1);
		String fullName = path.substring(path.lastIndexOf("\\") + 1, path.length());
		String ext = fullName.substring(fullName.lastIndexOf("."), fullName.length());
		String fileName = fullName.substring(0, fullName.lastIndexOf("."));

		// On construit la fileName + index + extension
		String newPath = directory + fileName + "_" + fileIndex + ext;
		return new File(newPath);

	}

	private String removeAnySeparator(String src)
	{
		if(src == null)
		{
			return "";
		}
		return src.replace(COLUMN_SEPARATOR, '\u0000').replaceAll("(\r\n|\r|\n|\n\r)", " ");
	}

	public IWrapperDialog getWrapperDialog()
	{
		return wrapperDialog;
	}

	@Override
	public String getExtension()
	{
		return "csv";
	}

	@Override
	protected File getTargetFile()
	{
		return exporterPanel.getTargetFile();
	}

	public void setMultiExportType(ExporterOptionPanel.MultipleExportType type)
	{
		if(type != null)
		{
			exporterPanel.setMutliExportType(type);
		}
	}

}
