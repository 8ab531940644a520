/*
 * Adds a suggestion popup to an existing JTextField. A key release that leaves at least
 * minNumberLetters characters restarts a one-shot scheduled task. The task reads the current text,
 * checks the optional condition, and then either asks the Requestable for suggestions or reuses a
 * complete list whose prefix the text extends. Results go into a shared list model that filters by
 * prefix, and showPopup builds a new JList under the field from it. Keys, mouse release and focus
 * loss then drive selection and closing. decorateTextField attaches the listeners after
 * construction.
 */
package garnelio.osgi.jexlib.common.swing.component.textfield;

import garnelio.osgi.jexlib.common.util.threading.ThreadPoolManager;
import garnelio.osgi.jexlib.core.action.Factoryable;
import garnelio.osgi.jexlib.core.action.RequestListener;
import garnelio.osgi.jexlib.core.action.Requestable;

import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListDataListener;
import javax.swing.text.Document;

public class JAutoCompleteTextField {
    private final JTextField textField;
    private final int minNumberLetters;
    private final Requestable<String, List<String>> requestable;
    
    // Executor
    private final ThreadPoolManager.ScheduledExecutor scheduledExecutor;

    private Popup popup;
    private JList visualList;
    private MouseAdapter listMouseListener;
    private final AutoCompleteListModel listModel;
    private boolean popupShown;      // Whether the suggestion popup is currently shown
    /**
     * Index highlighted with the arrow keys; -1 means none, so the first DOWN selects index 0.
     */
    private int visualListSelection;
    
    private final int actionNumber;
    private boolean isResultFiltered;
    private boolean autoComplete;
    
    /**
     * Decorates the given text field with auto-completion
     * 
     * @param textField
     * @param delay
     * @param minNumberLetters
     * @param requestable
     * @param executionFactoryable - Object defining some conditions to execute or not the action
     * @return the auto-completion decorator
     */
    public static JAutoCompleteTextField decorateTextField(JTextField textField, int delay, int minNumberLetters, Requestable<String, List<String>> requestable, final Factoryable<Boolean, String> executionFactoryable) {
        // A null condition means every scheduled run sends a request.
        JAutoCompleteTextField autoTextField = new JAutoCompleteTextField(textField, delay, minNumberLetters, requestable, executionFactoryable);
        autoTextField.createListeners();
        return autoTextField;
    }
    
    public static JAutoCompleteTextField decorateTextField(JTextField textField, int delay, int minNumberLetters, Requestable<String, List<String>> requestable) {
        return decorateTextField(textField, delay, minNumberLetters, requestable, null);
    }

    
    private JAutoCompleteTextField(final JTextField textField, final int delay, final int minNumberLetters, final Requestable<String, List<String>> requestable, final Factoryable<Boolean, String> conditionFactoryable) {
        actionNumber = 0;
        autoComplete = true;
        
        this.textField = textField;
        this.minNumberLetters = minNumberLetters;
        this.requestable = requestable;
        isResultFiltered = true;
        
        // Runs when the scheduled delay ends and reads the text at that moment, not at the key
        // release that scheduled it.
        scheduledExecutor = ThreadPoolManager.getScheduleExecutor(new Runnable() {
            @Override
            public void run() {
                final String stringTyped = textField.getText();
                if (conditionFactoryable == null || conditionFactoryable.create(stringTyped)) {
                    askInfoSource(stringTyped);
                }
            }
        }, true);
        // The initial delay is in milliseconds with a zero period; with repeats off, the task is
        // set up to run once each time it is scheduled.
        scheduledExecutor.setDelays(delay, 0L, TimeUnit.MILLISECONDS);
        scheduledExecutor.setRepeats(false);
        
        popupShown = false;
        visualListSelection = -1;
        listModel = new AutoCompleteListModel();
    }
    
    public void setResultFiltered (boolean isFiltered) {
        this.isResultFiltered = isFiltered;
    }
    
    /**
     * Resetting the selection to -1 makes the next popup start with nothing highlighted. Does
     * nothing if no popup was ever built.
     */
    public void closePopup() {
        if (popup != null) {
            popup.hide();
            popupShown = false;
            visualListSelection = -1;
        }
    }
    
    private void createListeners() {
        this.textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                final int keyCode = e.getKeyCode();
                
                // Arrow keys keep the popup open for the navigation done in keyPressed, and Shift
                // and Caps Lock leave it as is. Any other key closes it, and Escape stops there
                // without scheduling a new run.
                if (popupShown) {
                    if (keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP) {
                        return;
                    } else if (keyCode != KeyEvent.VK_SHIFT && keyCode != KeyEvent.VK_CAPS_LOCK) {
                        closePopup();
                        if (keyCode == KeyEvent.VK_ESCAPE) {
                            return;
                        }
                    }
                }

                // Enter never schedules a run. keyPressed has already handled it, and the popup it
                // closed there leaves popupShown false by the time the release arrives.
                if (keyCode == KeyEvent.VK_ENTER) {
                    return;
                }

                if (!autoComplete) {
                    return;
                }

                final String text = textField.getText();
                final int textLength = text.length();
                // Example: with minNumberLetters 3, typing "ab" does nothing, while "abc" restarts
                // the scheduled task.
                if (textLength >= minNumberLetters) {
                    newKeyTyped();
                }
            }

            @Override
            public void keyPressed(final KeyEvent e) {
                if (!popupShown) {
                    return;
                }

                // DOWN wraps: with 3 items and selection 2, the index becomes 3, which is not
                // below the size, so it goes back to 0.
                if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    visualListSelection ++;
                    if (visualListSelection >= listModel.getSize())
                        visualListSelection = 0;
                    visualList.setSelectedIndex(visualListSelection);
                    visualList.ensureIndexIsVisible(visualListSelection);
                    return;
                }
                else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    // UP wraps the other way: from 0, or from the initial -1, the index drops
                    // below 0 and moves to the last item.
                    visualListSelection--;
                    if (visualListSelection < 0)
                        visualListSelection = listModel.getSize() - 1;
                    visualList.setSelectedIndex(visualListSelection);
                    visualList.ensureIndexIsVisible(visualListSelection);
                    return;
                }
                else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter copies the first selected value into the field only when an item is
                    // highlighted; without one, no text changes here.
                    if(visualList.getSelectedIndex() > -1) {
                        textField.setText((String) visualList.getSelectedValues()[0]);
                        closePopup();
                    }
                }
            }
        });

        this.textField.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(final FocusEvent fe) {
                // Focus moving to the suggestion list keeps the popup open so its mouse listener
                // can take the click. Focus with no opposite component, or going anywhere else,
                // closes it.
                if (visualList == null || fe.getOppositeComponent() == null) {
                    closePopup();
                } else if (popupShown) {
                    if (!fe.getOppositeComponent().equals(visualList)) {
                        closePopup();
                    }
                }
            }
        });

        listMouseListener = new MouseAdapter() {
            @Override
            public void mouseReleased(final MouseEvent e) {
                // Copies the clicked item, then runs whatever action the field binds to Enter, as
                // if the user had confirmed; the popup is closed afterwards either way.
                if (visualList.getModel().getSize() > 0) {
                    textField.setText(visualList.getSelectedValue().toString());
                    // Read input map of the text field and simulate ENTER action
                    final Object actionBinding = textField.getInputMap(JComponent.WHEN_FOCUSED).get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true));
                    // The lookup uses the released-Enter stroke, so a binding registered only for
                    // Enter pressed gives null and no action runs.
                    if (actionBinding != null) {
                        final Action action = textField.getActionMap().get(actionBinding);
                        if (action != null) {
                            action.actionPerformed(new ActionEvent(textField, ActionEvent.ACTION_PERFORMED, "validate"));
                        }
                    }
                }
                closePopup();
            }
        };
    }
    
    /**
     * Shows cached results when the model says the typed text is already covered; otherwise sends
     * a request whose listener fills the model and shows the popup.
     */
    private void askInfoSource(final String stringTyped) {
        RequestListener<List<String>> dictionaryListener = new RequestListener<List<String>>() {
            @Override
            public void onRequestResponse(List<String> listString) {
                // The field may have changed while the request was pending, so the length is
                // checked again on the current text. The model is still keyed to the text that was
                // requested.
                final String text = textField.getText();
                if (text.length() >= minNumberLetters) {
                    listModel.setListDownload(listString, isListComplete(listString), stringTyped);
                    showPopup();
                }
            }
            public void onRequestUpdate(String updateMessage, RequestListener.ERequestStatus status) {}
        };

        if (listModel.needsDownload(stringTyped)) {
            requestable.request(stringTyped, dictionaryListener);
        } else {
            showPopup();
        }
    }

    /**
     * A trailing "~" marks a truncated result: it is removed from the list in place and the list
     * counts as incomplete. Example: ["abc", "abd", "~"] becomes ["abc", "abd"] and returns false.
     * An empty list is also incomplete.
     */
    private boolean isListComplete(List<String> list) {
        if (list.isEmpty()) {
            return false;
        }
        String lastStr = list.get(list.size() - 1);
        if (lastStr.equals("~")) {
            list.remove(list.size() - 1);
            return false;
        }
        return true;
        
    }
    
    private void showPopup() {
        // Any open popup is hidden first, so at most one popup is shown by this object.
        if (popupShown && (popup != null)) {
            closePopup();
        }
        
        int modelSize = listModel.getSize();
        if (modelSize < 1) {
            return;
        }
        
        final Rectangle rectangle = textField.getBounds();
        
        /*
         * Create JList
         */
        visualList = new JList<>(listModel);
        // Asks for one field height per item: a 200×20 field with 5 items requests 200×100.
        visualList.setPreferredSize(new Dimension(rectangle.width, rectangle.height * visualList.getModel().getSize()));

        visualList.addMouseListener(listMouseListener);

        /*
         * Put JList in a JScrollPane
         */
        final JScrollPane scrollPane = new JScrollPane();
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setViewportView(visualList);
        
        /*
         * Position the popup below the text field
         */
        try {
            // getLocationOnScreen throws IllegalComponentStateException when the field is not
            // showing; the popup is then skipped and popupShown stays false.
            final Point point = textField.getLocationOnScreen();
            final PopupFactory pf = new PopupFactory();
            popup = pf.getPopup(textField, scrollPane, point.x, point.y + rectangle.height);
            popup.show();
            popupShown = true;
        } catch (IllegalComponentStateException e) {
        }
    }

    private void newKeyTyped() {
        scheduledExecutor.restart();
    }

    public void setAutoComplete(boolean value) {
        autoComplete = value;
    }

    /**
     * Keeps the downloaded list, the shown subset and the prefix each was built for. A non-null
     * listDownloadRef marks a complete download that longer prefixes can filter locally. Data
     * listeners are not kept, since showPopup makes a new JList each time.
     */
    private class AutoCompleteListModel implements ListModel {
        private List<String> listDownload;
        private List<String> listShown;
        private String listDownloadRef;
        private String listShownRef;

        public AutoCompleteListModel() {
            listShown = new LinkedList<>();
        }

        /**
         * An incomplete list clears both prefixes, so the next needsDownload requests again and
         * createListShown shows this list unfiltered.
         */
        public void setListDownload(List<String> listDownload, boolean isListComplete, String stringReference) {
            this.listDownload = listDownload;
            
            if (isListComplete) {
                listDownloadRef = stringReference;
            } else {
                listDownloadRef = null;
                listShownRef = null;
            }
            
            createListShown(stringReference); 
        }

        /**
         * Example: after a complete list for "ab", typing "abc" refilters locally and returns
         * false. Typing "ac", or any text after an incomplete list, returns true.
         */
        public boolean needsDownload(String typedString) {
            if (listDownloadRef == null) {
                return true;
            }

            if (typedString.startsWith(listDownloadRef)) {
                createListShown(typedString);
                return false;
            }

            return true;
        }
        
        private void createListShown(String newString) {
            if (listDownloadRef == null) {
                // Just take the full list
                listShown.clear();
                for (String str : listDownload) {
                    listShown.add(str);
                }
            } else { 
                List<String> newListShown;
                int listSize;
                
                // When the new text extends the prefix of the shown list, only the shown items are
                // filtered again, because any item matching "abc" also matched "ab". Otherwise the
                // full download is filtered.
                if (listShownRef != null && newString.startsWith(listShownRef)) {
                    listSize = listShown.size();
                    newListShown = new LinkedList<>();
                    
                    for (int i = 0; i < listSize; i++) {
                        String str = listShown.get(i);
                        if (startsWith(str, newString)) {
                            newListShown.add(str);
                        }
                    }
                    listShown = newListShown;
                } else {
                    listShown.clear();
                    for (String str : listDownload) {
                        if (startsWith(str, newString)) {
                            listShown.add(str);
                        }
                    }
                }
                listShownRef = newString;
            }
        }
        

        @Override
        public void addListDataListener(ListDataListener l) {}

        @Override
        public Object getElementAt(int index) {
            return listShown.get(index);
        }

        @Override
        public int getSize() {
            return listShown.size();
        }

        @Override
        public void removeListDataListener(ListDataListener l) {}
        
        /**
         * With filtering off, every item matches. Otherwise the part up to the first dot is
         * dropped first, so "P.ABC" matches "AB"; an item with no dot is compared whole.
         */
        private boolean startsWith(String stringToCompare, String stringStart) {
            if (!isResultFiltered) {
                return true;
            }
            
            stringToCompare = stripMarketPlaceFromAlias(stringToCompare);
            return stringToCompare.startsWith(stringStart);
        }

    }
    
    
    public void setDocument(final Document document) {
        this.textField.setDocument(document);
    }
    
    /**
     * Cuts only up to and including the first dot, so "A.B.C" gives "B.C". Null and dot-free
     * strings are returned unchanged.
     */
    private static String stripMarketPlaceFromAlias(String alias) {
        if (alias != null) {
            int dotPosition = alias.indexOf('.');
            if (dotPosition >= 0) {
                alias = alias.substring(dotPosition + 1, alias.length());
            }
        }
        return alias;
    }
}
