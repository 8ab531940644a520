/*
 * Holds export settings for one table: a file name, a header and a footer, all changeable after
 * construction.
 */
package garnelio.osgi.jexlib.common.util.table;

public class TableExporterProperties
{

	private String tableFileName;

	/**
	 * The CSV exporter reads this by table position and, when non-null, writes it on its own line
	 * before that table's rows.
	 */
	private String tableHeader;

	private String tableFooter;

	public TableExporterProperties(String tableFileName, String tableHeader, String tableFooter)
	{
		super();
		this.tableFileName = tableFileName;
		this.tableHeader = tableHeader;
		this.tableFooter = tableFooter;
	}

	public String getTableFileName()
	{
		return tableFileName;
	}

	public void setTableFileName(String tableFileName)
	{
		this.tableFileName = tableFileName;
	}

	public String getTableHeader()
	{
		return tableHeader;
	}

	public void setTableHeader(String tableHeader)
	{
		this.tableHeader = tableHeader;
	}

	public String getTableFooter()
	{
		return tableFooter;
	}

	public void setTableFooter(String tableFooter)
	{
		this.tableFooter = tableFooter;
	}

}
