/*
 * Defines the built-in menu categories and the item kinds that table controllers return from
 * getControlCategory. Category gives each top-level menu a title and an optional icon.
 * ItemCategory ties an item to a Category, splits that category's title on dots into a path of
 * menu names, and can carry a subcategory label. TableControllerHelper walks that path to place
 * each controller's menu items, and uses getCategoryIconAt to find the icon for each level.
 */
package garnelio.osgi.jexlib.common.swing.table.controller;

import garnelio.osgi.jexlib.common.annotation.injector.ResourceInjector;

import javax.swing.Icon;

public class DefaultTableControllerCategories {

    public enum Category implements TableControllerCategory {
        /**
         * Each icon is loaded only once, when the enum class is initialized.
         */
        FONT("Font", ResourceInjector.getIcon(DefaultTableControllerCategories.class, "/garnelio/osgi/jexlib/common/icons/16/font_16.png")),
        SORT("Sorting", ResourceInjector.getIcon(DefaultTableControllerCategories.class, "/garnelio/osgi/jexlib/common/icons/16/sort_16.png")),
        /**
         * DATA_EDITION has no icon, so its menu is shown without one.
         */
        DATA_EDITION("DataModel", null),
        FILTER("Filter", ResourceInjector.getIcon(DefaultTableControllerCategories.class, "/garnelio/osgi/jexlib/common/icons/16/filter_16.png")),
        CALCULATION("Calculation", ResourceInjector.getIcon(DefaultTableControllerCategories.class, "/garnelio/osgi/jexlib/common/icons/16/information_16.png")),
        INFORMATION("Information", ResourceInjector.getIcon(DefaultTableControllerCategories.class, "/garnelio/osgi/jexlib/common/icons/16/information_16.png")),
        EXPORT("Export", ResourceInjector.getIcon(DefaultTableControllerCategories.class, "/garnelio/osgi/jexlib/common/icons/16/export_16.png")),
        HEADER("Header", ResourceInjector.getIcon(DefaultTableControllerCategories.class, "/garnelio/osgi/jexlib/common/icons/16/header_16.png")),
        COLUMN("Column", ResourceInjector.getIcon(DefaultTableControllerCategories.class, "/garnelio/osgi/jexlib/common/icons/16/choose_columns_16.png"));

        private final String title;
        private final Icon icon;

        private Category(String title, Icon icon) {
            this.title = title;
            this.icon = icon;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public Icon getIcon() {
            return icon;
        }

    }

    public enum ItemCategory implements TableControllerItemCategory {
        FONT_SIZE(Category.FONT, "Size"),
        FONT_STYLE(Category.FONT, "Style"),
        FONT_POLICE(Category.FONT, "Police"),
        PREVIEW_HTML(Category.EXPORT),
        /**
         * Items without a category have depth 0, and TableControllerHelper places their menu items
         * directly in the top-level menu instead of in a submenu.
         */
        PACK_COLUMNS,
        CHOOSE_COLUMNS,
        CHOOSE_COLUMN_SET(Category.COLUMN, "Column sets"),
        TOGGLE_HORIZONTAL_SCROLLBAR,

        HEADER_COLUMN_FILTER(Category.FILTER, "Filter"),
        HEADER_COLUMN_CALCULATION(Category.CALCULATION),
        HEADER_INFORMATION(Category.INFORMATION),
        HEADER_GROUPS(Category.HEADER),
        HEADER_SMALL_FONT(Category.HEADER),

        SORTER(Category.SORT, "Dynamic Sorting"),
        REORDERING(Category.SORT, "Manual Sorting"),

        ADD_NEW_ROW(Category.DATA_EDITION),
        REMOVE_ROW(Category.DATA_EDITION),
        COMMIT_TABLE(Category.DATA_EDITION),
        ROLLBACK_TABLE(Category.DATA_EDITION),

        BLINKING,
        EXPORT_TO_CSV(Category.EXPORT),
        EXPORT_TO_HTML(Category.EXPORT);

        private final Category category;
        /**
         * The menu path taken from the category title; it is null when the item has no category.
         */
        private final String[] categories;
        private final String subCategory;

        ItemCategory() {
            this(null);
        }

        ItemCategory(Category category) {
            this(category, null);
        }

        ItemCategory(Category category, String subCategory) {
            if (category != null) {
                // split takes a regular expression, so the dot has to be escaped. A title such as
                // "Font" yields the one-element path ["Font"], while a title "A.B" would yield two
                // levels.
                categories = category.getTitle().split("\\.");
            } else {
                categories = null;
            }
            this.category = category;
            // A null subcategory means no header. TableControllerHelper turns an empty one into a
            // plain separator and a non-empty one into a titled separator.
            this.subCategory = subCategory;
        }

        @Override
        public int getCategoryDepth() {
            // An item with no category has depth 0, which callers must check before they ask for
            // names or icons by index.
            if (categories != null) {
                return categories.length;
            }
            return 0;
        }

        @Override
        public Category getCategory() {
            return this.category;
        }

        @Override
        public String getCategoryNameAt(int index) {
            // Valid only for 0 <= index < getCategoryDepth().
            return categories[index];
        }

        @Override
        public Icon getCategoryIconAt(int index) {
            // Rebuilds the dotted title from the first index+1 levels of the path, then looks for
            // the Category with exactly that title. For FONT_SIZE at index 0, "Font." is trimmed
            // to "Font", which matches FONT, so the font icon is returned.
            String catIndexName = "";
            for (int catIndex = 0; catIndex <= index; catIndex++) {
                catIndexName += getCategoryNameAt(catIndex) + ".";
            }
            catIndexName = catIndexName.substring(0, catIndexName.length() - 1);

            for (Category cat : Category.values()) {
                if (catIndexName.equals(cat.getTitle())) {
                    return cat.getIcon();
                }
            }
            // When nothing matches the result is null, so a path prefix that is not itself a
            // Category title gets no icon.
            return null;
        }

        @Override
        public String getSubCategory() {
            return subCategory;
        }
    }

}
