/*
 * Holds library-wide constants: a shared SLF4J logger, classpath locations of icons and of
 * properties resources, and string keys. Every icon constant is a full classpath path made by
 * appending a file name to ICON_16_REPOSITORY. getIconNames returns a subset of those paths.
 */
package garnelio.osgi.jexlib.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class JexLibCommonStatic {
	
	private JexLibCommonStatic() {} 
	
	/**
	 * Named by the fixed string "JexLibCommon" rather than by class, so every caller of getLogger
	 * logs under one category that can be configured as a unit.
	 */
	private static final Logger JEXLIBCOMMON_LOGGER = LoggerFactory.getLogger("JexLibCommon");
	
	public static Logger getLogger() {
		return JEXLIBCOMMON_LOGGER;
	}
	
	/**
	 * Same string as ImageResourceManager.ROOT_ICON_PATH. The trailing slash is needed because
	 * sub-folders and file names are appended directly.
	 */
	public static final String ICON_REPOSITORY = "/garnelio/osgi/jexlib/common/icons/";
	/**
	 * For example, ICON_16_HELP is "/garnelio/osgi/jexlib/common/icons/16/help_16.png".
	 */
	public static final String ICON_16_REPOSITORY =  ICON_REPOSITORY + "16/";
	
	/**
	 * Unlike the icon paths, these have no leading slash and no file extension.
	 */
	public static final String PROPERTIES_ACTIONS = "garnelio/osgi/jexlib/common/properties/Actions";
	public static final String PROPERTIES_MESSAGES = "garnelio/osgi/jexlib/common/properties/Messages";
	
	public static final String ICON_16_ERASER = ICON_16_REPOSITORY + "eraser_16.png"; 
	public static final String ICON_16_ERASER_OVER = ICON_16_REPOSITORY + "eraser_over_16.png"; 
	public static final String ICON_16_MAGNIFYING = ICON_16_REPOSITORY + "magnifying_16.png"; 
	public static final String ICON_16_MAGNIFYING_OVER = ICON_16_REPOSITORY + "magnifying_over_16.png"; 
	public static final String ICON_16_HELP = ICON_16_REPOSITORY + "help_16.png";
	
	/** ---------------------------- > TableController ---------------------------- */
	
	public static final String ICON_16_CONTROLLER_CHOOSE_COLUMNS = ICON_16_REPOSITORY + "choose_columns_16.png";
	public static final String ICON_16_COLUMNS_SET = ICON_16_REPOSITORY + "columns_set_16.png";
	
	public static final String ICON_16_CONTROLLER_SORT = ICON_16_REPOSITORY + "sort_16.png";
	public static final String ICON_16_CONTROLLER_SORT_ASC = ICON_16_REPOSITORY + "sort_asc_16.png";
	/**
	 * Uses the same image as ICON_16_CONTROLLER_SORT, so the descending and plain sort states look
	 * identical.
	 */
	public static final String ICON_16_CONTROLLER_SORT_DESC = ICON_16_CONTROLLER_SORT;
	public static final String ICON_16_CONTROLLER_SORT_DISABLE = ICON_16_REPOSITORY + "sort_disable_16.png";	
	public static final String ICON_16_CONTROLLER_FONT = ICON_16_REPOSITORY + "font_16.png";
	public static final String ICON_16_CONTROLLER_FILTER = ICON_16_REPOSITORY + "filter_16.png";
	public static final String ICON_16_CONTROLLER_CALCULATION = ICON_16_REPOSITORY + "calculation_16.png";

	public static final String ICON_16_CONTROLLER_INFORMATION = ICON_16_REPOSITORY + "information_16.png";
	
	public static final String ICON_16_CONTROLLER_HIDE_COLUMN = ICON_16_REPOSITORY + "column_hide_16.png";
	public static final String ICON_16_CONTROLLER_ADD_COLUMN = ICON_16_REPOSITORY + "column_add_16.png";
	/**
	 * This and the unlock constant point at "_14" files inside the 16/ folder, despite their
	 * ICON_16 names.
	 */
	public static final String ICON_16_CONTROLLER_LOCK_COLUMN = ICON_16_REPOSITORY +  "lock_14.png";
	public static final String ICON_16_CONTROLLER_UNLOCK_COLUMN = ICON_16_REPOSITORY + "unlock_14.png";
	public static final String ICON_16_ADD = ICON_16_REPOSITORY + "add_16.png";
	public static final String ICON_16_CONFIRM = ICON_16_REPOSITORY + "confirm_16.png";
	public static final String ICON_16_COLUMN_GROUP = ICON_16_REPOSITORY + "column_group_16.png";
	public static final String ICON_16_HEADER = ICON_16_REPOSITORY + "header_16.png";
	
	public static final String ICON_16_EXPORT = ICON_16_REPOSITORY + "export_16.png";
	public static final String ICON_16_EXPORT_HTML = ICON_16_REPOSITORY + "export_html_16.png";
	public static final String ICON_16_EXPORT_CSV = ICON_16_REPOSITORY + "export_csv_16.png";
	
	/**
	 * Plain dotted identifiers rather than paths; renaming one changes which entry it matches
	 * wherever it is looked up.
	 */
	public static final String ACTIONS_TABLECONTROLLER_BLINKING = "TableController.Blinking";
	public static final String ACTIONS_TABLECONTROLLER_HORIZONTALSCROLLBAR = "TableController.HorizontalScrollBar";
	public static final String ACTIONS_TABLECONTROLLER_PACKCOLUMNS = "TableController.PackColumns";
	public static final String ACTION_ABSTRACTSELECTIONLIST = "AbstractSelectionList";
	public static final String MESSAGES_TABLECONTROLLER_FONTSIZE = "TableController.FontSize";
	public static final String MESSAGES_TABLECONTROLLER_FONTSTYLE_BOLD = "TableController.FontStyle.BOLD";
	public static final String MESSAGES_TABLECONTROLLER_FONTSTYLE_ITALIC = "TableController.FontStyle.ITALIC";
	
	public static final String ACTIONS_TABLECONTROLLER_HEADERFILTER = "TableController.HeaderFilter";
	public static final String ACTIONS_TABLECONTROLLER_TABLEEXPORTER = "TableController.TableExporter";
	public static final String ACTIONS_TABLECONTROLLER_ROW_REORDERING = "TableController.RowReordering";
	
	/**
	 * Builds a new array on every call, so callers may change it freely. It holds eight paths:
	 * sort, font, filter, calculation, information and the three export icons. The sort variants,
	 * column, lock, eraser, magnifying and help icons are left out.
	 */
	public static String[] getIconNames() {
		return new String[] {
				ICON_16_CONTROLLER_SORT, 
				ICON_16_CONTROLLER_FONT, 
				ICON_16_CONTROLLER_FILTER, 
				ICON_16_CONTROLLER_CALCULATION, 
				ICON_16_CONTROLLER_INFORMATION, 
				ICON_16_EXPORT, 
				ICON_16_EXPORT_HTML, 
				ICON_16_EXPORT_CSV};
	}

}
