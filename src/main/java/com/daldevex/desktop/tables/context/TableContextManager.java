/*
 * Connects a JTable to keyboard, mouse and popup-menu handling for items of type T, which are read
 * from a table model that must implement TableDataAccessibleContext because every handler casts
 * the model to it. Nothing reacts to input until configure() installs the listeners and the Enter
 * binding. Each handler reads the cell under the event, turns a view row into a model row when the
 * rowSorter field is set, and records the row and column along with their previous values. It then
 * loads the item and passes it to the matching listener if one is set, or else to the overridable
 * hooks. The handlers also share two collections: a group of "blocked" items, which is pushed to
 * the model through setBlockedItems, and a basket; each is kept both as items and as model rows.
 */
package com.daldevex.desktop.tables.context;

import com.daldevex.data.operations.Global;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;

/**
 * T is the item type returned by the model's loadValueAt; every handler casts the loaded value to
 * T without checking.
 */
public class TableContextManager<T> {

    private JTable refTable;
    /**
     * Minus one means no row; rowAtPoint also returns it when the pointer is below the last row.
     * Once a sorter is set, the value is a model index after conversion.
     */
    private Integer rowSelected = -1;
    private Integer colSelected = -1;
    /**
     * The previous-value fields start at -2, so before the first move they can be told apart from
     * -1, which means no row.
     */
    private Integer prevRowSelected = -2;
    private Integer prevColSelected = -2;
    private JPopupMenu nodeContext;
    private JMenuItem nodePointer;
    /**
     * Holds the item from the last click, release or Up/Down move; a click on empty space sets it
     * to null.
     */
    private volatile T presentObject;
    private Long presentId;
    private int defaultRowHeight;
    private TableContextTriggerListener<T> triggerListener;
    private TableItemSelectionListener<T> selectionListener;
    private TableDataBlockContextListener<T> blockingListener;
    /**
     * basketItems and basketItemsRows are toggled separately, so callers can test membership by
     * item or by model row.
     */
    private List<T> basketItems;
    private List<Integer> basketItemsRows;
    /**
     * Only decides whether indexes are converted; the conversion itself always uses the table's
     * own sorter.
     */
    private RowSorter rowSorter;
    private boolean basketMode;
    /**
     * The grouped or blocked items; this same list is passed to the listener and to the model, so
     * readers see later changes to it.
     */
    private List<T> selectedGroupedItems;
    private List<Integer> groupedItemsRows;
    private JComboBox comboeditor;
    /**
     * When true, a plain left click opens the popup as a right click would.
     */
    private boolean triggerOptionsMenuOnClick;

    /**
     * Set only when the pointer enters the table with Ctrl or the middle button held, so the exit
     * hook may receive null or an item from an earlier entry.
     */
    private T lastMouseOver;
    private boolean disableUseEnterKeyAsDoubleClick;
    private boolean disableMouseOverSelectionEffect;

    /**
     * Only stores the collaborators; configure() must be called before the table reacts to any
     * input.
     */
    public TableContextManager(JTable refTable, JPopupMenu nodeContext, JMenuItem nodePointer) {
        this.refTable = refTable;
        this.nodeContext = nodeContext;
        this.nodePointer = nodePointer;
        selectedGroupedItems = new ArrayList<>();
        basketItems = new ArrayList<>();
        groupedItemsRows = new ArrayList<>();
        basketItemsRows = new ArrayList<>();
    }

    /**
     * Same as the first constructor except that it also stores a combo editor and keeps the
     * grouped items in a LinkedList.
     */
    public TableContextManager(JTable refTable, JPopupMenu nodeContext, JMenuItem nodePointer, JComboBox comboeditor) {
        this.refTable = refTable;
        this.nodeContext = nodeContext;
        this.nodePointer = nodePointer;
        selectedGroupedItems = new LinkedList<>();
        basketItems = new ArrayList<>();
        groupedItemsRows = new ArrayList<>();
        basketItemsRows = new ArrayList<>();
        this.comboeditor = comboeditor;
    }

    /**
     * The table is taken from the producer once, so a later change in the producer's table is not
     * followed unless setRefTable is called.
     */
    public TableContextManager(TableComponentProducer producer, JPopupMenu nodeContext, JMenuItem nodePointer) {
        this.refTable = producer.getDataTable();
        this.nodeContext = nodeContext;
        this.nodePointer = nodePointer;
        selectedGroupedItems = new ArrayList<>();
        groupedItemsRows = new ArrayList<>();
        basketItems = new ArrayList<>();
        basketItemsRows = new ArrayList<>();
    }

    /**
     * Each call adds one more key, mouse and focus listener, so calling it twice makes every event
     * run twice.
     */
    public final void configure() {
        activateListeners();
    }

    /**
     * Leaves the popup with only its heading item and a separator; the heading text is set each
     * time the menu is shown.
     */
    public void clearMenu() {
        nodeContext.removeAll();
        nodeContext.add(nodePointer);
        nodeContext.add(new JSeparator());
    }

    public TableContextTriggerListener<T> getTriggerListener() {
        return triggerListener;
    }

    public int getPrevColSelected() {
        return prevColSelected;
    }

    public RowSorter getRowSorter() {
        return rowSorter;
    }

    public void setRowSorter(RowSorter rowSorter) {
        this.rowSorter = rowSorter;
    }

    private void setPrevColSelected(int prevColSelected) {
        this.prevColSelected = prevColSelected;
    }

    public int getPrevRowSelected() {
        return prevRowSelected;
    }

    private void setPrevRowSelected(int prevRowSelected) {
        this.prevRowSelected = prevRowSelected;
    }

    public TableDataBlockContextListener<T> getBlockingListener() {
        return blockingListener;
    }

    public TableItemSelectionListener<T> getSelectionListener() {
        return selectionListener;
    }

    public void setSelectionListener(TableItemSelectionListener<T> selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setBlockingListener(TableDataBlockContextListener<T> blockingListener) {
        this.blockingListener = blockingListener;
    }

    public void setTriggerListener(TableContextTriggerListener<T> triggerListener) {
        this.triggerListener = triggerListener;
    }

    public T getPresentObject() {
        return presentObject;
    }

    public Long getPresentId() {
        return presentId;
    }

    public void setPresentId(Long presentId) {
        this.presentId = presentId;
    }

    public void setPresentObject(T presentObject) {
        this.presentObject = presentObject;
    }

    /**
     * The selection listener runs first, then both onSelectionMade hooks, so a subclass hook can
     * read the object set here.
     */
    private void setPresentObjectCallListener(T presentObject) {
        this.presentObject = presentObject;
        if (getSelectionListener() != null) {
            getSelectionListener().onItemSelected(presentObject, getRowSelected(), getColSelected());
        }
        onSelectionMade(presentObject);
        onSelectionMade(presentObject, getRowSelected(), getColSelected());
    }

    public int getColSelected() {
        return colSelected;
    }

    public boolean isTriggerOptionsMenuOnClick() {
        return triggerOptionsMenuOnClick;
    }

    public void setTriggerOptionsMenuOnClick(boolean triggerOptionsMenuOnClick) {
        this.triggerOptionsMenuOnClick = triggerOptionsMenuOnClick;
    }

    /**
     * Moves the current column into prevColSelected before replacing it, so the previous value is
     * always one assignment behind.
     */
    public void setColSelected(int colSelected) {
        setPrevColSelected(this.colSelected);
        this.colSelected = colSelected;
    }

    public int getDefaultRowHeight() {
        return defaultRowHeight;
    }

    public boolean isDisableUseEnterKeyAsDoubleClick() {
        return disableUseEnterKeyAsDoubleClick;
    }

    public void setDisableUseEnterKeyAsDoubleClick(boolean disableUseEnterKeyAsDoubleClick) {
        this.disableUseEnterKeyAsDoubleClick = disableUseEnterKeyAsDoubleClick;
    }

    public boolean isDisableMouseOverSelectionEffect() {
        return disableMouseOverSelectionEffect;
    }

    public void setDisableMouseOverSelectionEffect(boolean disableMouseOverSelectionEffect) {
        this.disableMouseOverSelectionEffect = disableMouseOverSelectionEffect;
    }

    /**
     * Hook that receives the characters typed since the last Enter; it is called only when Enter
     * is not used as a double click.
     */
    public void onEnterKeyPressed(String charatersBeforeEnter) {

    }

    /**
     * Filled by keyReleased only while disableUseEnterKeyAsDoubleClick is true, and emptied on
     * every Enter.
     */
    private final StringBuilder characterFlowString = new StringBuilder();

    /**
     * The binding sits in the WHEN_ANCESTOR_OF_FOCUSED_COMPONENT map, so Enter reaches it while
     * the table or a component inside it has focus, and it replaces the table's own Enter binding
     * in that map.
     */
    private void createKeybindings() {
        getRefTable().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Enter");
        getRefTable().getActionMap().put("Enter", new AbstractAction() {
            public void actionPerformed(ActionEvent ae) {
                // The selected row is a view index; with a sorter set it is turned into the model
                // row, which loads the item and is used for everything below.
                TableDataAccessibleContext defModel = (TableDataAccessibleContext) getRefTable().getModel();
                int row = getRefTable().getSelectedRow();
                int col = getRefTable().getSelectedColumn();
                if (rowSorter != null && row != -1) {
                    row = getRefTable().convertRowIndexToModel(row);
                }
                setRowSelected(row);
                setColSelected(col);
                T value = null;
                if (row != -1) {
                    value = (T) defModel.loadValueAt(getRowSelected(), getColSelected());
                }

                // In this mode Enter behaves like a double click: the basket is toggled, and then
                // the trigger listener, if set, handles the item instead of the onEnterPressed
                // hook.
                if (!disableUseEnterKeyAsDoubleClick) {
                    characterFlowString.delete(0, characterFlowString.length());
                    if (isBasketMode()) {
                        updateBasketGroupList(value, rowSelected);
                    }

                    if (value != null) {
                        if (getTriggerListener() != null) {
                            getTriggerListener().onEnterPressed(value, rowSelected, colSelected);
                            return;
                        }

                        onEnterPressed(value, rowSelected, colSelected);
                    }
                } else {
                    // The typed characters go to the hook before the buffer is emptied, so each
                    // Enter sees only the text typed since the previous Enter.
                    onEnterKeyPressed(characterFlowString.toString());
                    characterFlowString.delete(0, characterFlowString.length());
                }

                // Group toggling on Enter happens only when Enter is not a double click and a
                // blocking listener is set; pressing Enter twice on the same item adds it to the
                // group and then takes it out.
                if (disableUseEnterKeyAsDoubleClick && getBlockingListener() != null) {
                    if (value != null) {

                        removeOrAddSelectionGroupList(value, row);
                        getBlockingListener().onItemBlocked(value, selectedGroupedItems, row, col);
                        defModel.setBlockedItems(selectedGroupedItems);
                        defModel.fireTableCellUpdated(row, col);
                    }
                    return;
                }

            }
        });

    }

    /**
     * Table selection is forced to a single row, so multi-item selection exists only as the
     * grouped list kept by this class.
     */
    void activateListeners() {
        getRefTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The row height is captured once, at activation.
        defaultRowHeight = getRefTable().getRowHeight();

        createKeybindings();

        // Runs on key release, so an arrow key's own selection move has already happened and
        // getSelectedRow returns the new row.
        KeyListener keys = new KeyAdapter() {
            public void keyReleased(final KeyEvent e) {
                int code = e.getKeyCode();
                TableDataAccessibleContext defModel = (TableDataAccessibleContext) getRefTable().getModel();
                int row = getRefTable().getSelectedRow();
                int col = getRefTable().getSelectedColumn();
                if (rowSorter != null && row != -1) {
                    row = getRefTable().convertRowIndexToModel(row);
                }

                setRowSelected(row);
                setColSelected(col);

                T value = null;
                if (row != -1) {
                    value = (T) defModel.loadValueAt(getRowSelected(), getColSelected());
                }

                if (disableUseEnterKeyAsDoubleClick) {
                    if (!e.isActionKey() && code != KeyEvent.VK_ENTER) {
                        characterFlowString.append(e.getKeyChar());
                    }
                }

                // Ctrl with any arrow only adds items to the group and returns, skipping F5,
                // Escape and Delete. Without Ctrl, only Up and Down update the present object;
                // Left and Right just record the column.
                if (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN || code == KeyEvent.VK_LEFT || code == KeyEvent.VK_RIGHT) {
                    if (e.isControlDown()) {

                        if (getBlockingListener() != null) {
                            if (value != null) {
                                addSelectionGroupList(value, rowSelected);
                                getBlockingListener().onItemBlocked(value, selectedGroupedItems, rowSelected, colSelected);
                                defModel.setBlockedItems(selectedGroupedItems);
                                defModel.fireTableCellUpdated(rowSelected, colSelected);
                            }

                            return;
                        }

                    } else if (row != -1 && value != null && (code == KeyEvent.VK_UP || code == KeyEvent.VK_DOWN)) {
                        setPresentObjectCallListener(value);
                    }
                }

                // F5 fires a full data change so that renderers redraw every cell.
                if (code == KeyEvent.VK_F5) {
                    defModel.fireTableDataChanged();
                }

                // Escape clears the group but not the basket, then repaints so that group
                // highlighting disappears.
                if (code == KeyEvent.VK_ESCAPE) {
                    System.out.println("Called Escape");
                    clearSelections();
                    defModel.fireTableDataChanged();

                }

                // When no row is selected, row is -1, so only the hook runs and no deletion event
                // is fired.
                if (code == KeyEvent.VK_DELETE) {
                    System.out.println("Called Delete");
                    deleteSelection(value, row);
                    if (row != -1) {
                        defModel.fireTableRowsDeleted(row, row);
                    }
                }
            }
        };

        getRefTable().addKeyListener(keys);
        FocusListener focusListener = new FocusAdapter() {
            public void focusLost(FocusEvent e) {
            }
        };

        getRefTable().setFocusable(true);
        getRefTable().addFocusListener(focusListener);

        MouseMotionListener motionListener = new MouseAdapter() {

            public void mouseMoved(final MouseEvent e) {

                final Runnable runner = new Runnable() {
                    public void run() {
                        TableDataAccessibleContext defModel = (TableDataAccessibleContext) getRefTable().getModel();
                        Point p = new Point(e.getX(), e.getY());
                        int trow = getRefTable().rowAtPoint(p);
                        int tcol = getRefTable().columnAtPoint(p);

                        if (trow < 0 || tcol < 0) {
                            return;
                        }

                        if (getNodeContext().isVisible()) {
                            return;
                        }

                        if (disableMouseOverSelectionEffect) {
                            return;
                        }
                    }
                };

                runner.run();
            }
        };

                // For one click Swing calls mouseReleased before mouseClicked, so both handlers
                // set the row and the present object, and a right click opens the popup on release
                // before mouseClicked notifies the listener.
                MouseListener mouseListener = new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
            }

            public void mouseMoved(MouseEvent e) {
            }

            // Chooses a branch in order: a double click with any button, then a right click, then
            // the popup-on-click option, then a single click. For example, a triple left click
            // with the option off matches no branch and only sets the present object.
            public void mouseClicked(MouseEvent e) {
                TableDataAccessibleContext defModel = (TableDataAccessibleContext) getRefTable().getModel();
                Point p = new Point(e.getX(), e.getY());
                int row = getRefTable().rowAtPoint(p);
                int col = getRefTable().columnAtPoint(p);

                setRowSelected(row);
                setColSelected(col);
                
                if (rowSorter != null && getRowSelected() != -1) {
                    Global.log(this, "Model Row: " + getRowSelected());
                    // The conversion uses the table's own sorter; the rowSorter field only gates
                    // it and must be set through setRowSorter. From here rowSelected is a model
                    // index, and the value below is loaded with it; below the last row there is
                    // no row and no value.
                    setRowSelected(getRefTable().convertRowIndexToModel(getRowSelected()));
                }
                
                T value = getRowSelected() == -1 ? null : (T) defModel.loadValueAt(getRowSelected(), col);
                
                setPresentObject(value);
                
                // The double-click branch does not check the button, so a right-button double
                // click is also sent to the trigger listener or onDoubleClicked.
                if (e.getClickCount() == 2) {
                    if (isBasketMode()) {
                        updateBasketGroupList(value, rowSelected);

                    }

                    if (value != null) {
                        if (getTriggerListener() != null) {
                            getTriggerListener().onItemDoubleClicked(value, rowSelected, colSelected);
                            return;
                        }

                        onDoubleClicked(value, rowSelected, colSelected);
                    }
                    
                } else if (SwingUtilities.isRightMouseButton(e)) {

                    // A right click only notifies here; the popup itself is shown by
                    // mouseReleased.
                    setPresentObjectCallListener(value);
                    
                } else {
                    if (triggerOptionsMenuOnClick) {

                        setPresentObjectCallListener(value);
                        onRightClicked(getPresentObject(), getRowSelected(), getColSelected());
                        // The heading item's text comes from the model for the clicked model row
                        // and column.
                        getNodePointer().setText(defModel.loadContextHeadingFor(getRowSelected(), getColSelected()));
                        getNodeContext().show(e.getComponent(), e.getX(), e.getY());
                        
                    } else if (e.getClickCount() == 1 && !SwingUtilities.isRightMouseButton(e)) {
                        
                        setPresentObjectCallListener(value);
                        
                    }
                }
            }

            // Fires when the pointer enters the table, and reads the cell at the entry point;
            // without Ctrl or the middle button it returns before anything is stored.
            public void mouseEntered(MouseEvent e) {

                if (getNodeContext().isVisible()) {
                }

                TableDataAccessibleContext defModel = (TableDataAccessibleContext) getRefTable().getModel();
                Point p = new Point(e.getX(), e.getY());
                int trow = getRefTable().rowAtPoint(p);
                int tcol = getRefTable().columnAtPoint(p);

                if (trow < 0 || tcol < 0) {
                    return;
                }
                
                // The row is converted to a model row here without a -1 check, because the earlier
                // return has already excluded negative rows.
                if (e.isControlDown() || SwingUtilities.isMiddleMouseButton(e)) {

                    lastMouseOver = (T) defModel.loadValueAt(rowSorter != null ? getRefTable().convertRowIndexToModel(trow) : trow, tcol);

                    if (lastMouseOver != null) {
                        onControlDownMouseOverItem(lastMouseOver);
                    }
                } else {
                    return;
                }

                trow = getRefTable().rowAtPoint(p);
                tcol = getRefTable().columnAtPoint(p);
                setRowSelected(trow);
                setColSelected(tcol);

                if (rowSorter != null) {
                    setRowSelected(getRefTable().convertRowIndexToModel(trow));
                }

                T value = (T) defModel.loadValueAt(getRowSelected(), tcol);

                // With a blocking listener, entering the table this way adds the item to the
                // group; it never removes one.
                if (getBlockingListener() != null) {
                    if (value != null) {

                        addSelectionGroupList(value, rowSelected);
                        getBlockingListener().onItemBlocked(value, selectedGroupedItems, rowSelected, colSelected);
                        defModel.setBlockedItems(selectedGroupedItems);
                        defModel.fireTableCellUpdated(rowSelected, colSelected);
                    }

                    return;
                }

            }

            // Passes the item recorded at the last qualifying entry, which may be null if no entry
            // set it.
            public void mouseExited(MouseEvent e) {
                onMouseExitFromItem(lastMouseOver);
            }

            // Handles the right-button popup and Shift/Ctrl grouping; release events carry the
            // pointer position at release time.
            public void mouseReleased(MouseEvent e) {
                TableDataAccessibleContext defModel = (TableDataAccessibleContext) getRefTable().getModel();
                Point p = new Point(e.getX(), e.getY());
                setRowSelected(getRefTable().rowAtPoint(p));
                setColSelected(getRefTable().columnAtPoint(p));

                if (rowSorter != null && getRowSelected() != -1) {
                    setRowSelected(getRefTable().convertRowIndexToModel(getRowSelected()));
                }

                T value = getRowSelected() == -1 ? null : (T) defModel.loadValueAt(getRowSelected(), getColSelected());

                setPresentObject(value);

                if (SwingUtilities.isRightMouseButton(e)) {

                    // When a group exists, the popup heading shows its size instead of the item,
                    // for example "Group of 3 Selected Items", and onRightClicked is not called.
                    if (!selectedGroupedItems.isEmpty()) {
                        getNodePointer().setText("Group of " + selectedGroupedItems.size() + " Selected Items");
                        getNodeContext().show(e.getComponent(), e.getX(), e.getY());
                    } else if (value != null) {

                        onRightClicked(getPresentObject(), getRowSelected(), getColSelected());
                        getNodePointer().setText(defModel.loadContextHeadingFor(getRowSelected(), getColSelected()));
                        getNodeContext().show(e.getComponent(), e.getX(), e.getY());
                    }

                    // Returning here keeps a right click from also toggling group membership when
                    // Shift or Ctrl is held.
                    return;
                }

                // Shift and Ctrl both toggle the item's group membership; with no blocking
                // listener, releases do not change the group.
                if ((e.isShiftDown() || e.isControlDown()) && getBlockingListener() != null) {
                    if (value != null) {

                        if (!selectedGroupedItems.contains(value)) {
                            addSelectionGroupList(value, rowSelected);
                        } else {
                            // The item is grouped here, so Shift or Ctrl on it takes it out of
                            // the group.
                            removeOrAddSelectionGroupList(value, rowSelected);
                        }

                        defModel.fireTableCellUpdated(rowSelected, colSelected);
                    }

                }
            }
        };

        getRefTable().addMouseListener(mouseListener);
        getRefTable().addMouseMotionListener(motionListener);

        // Hides the popup when it loses focus, so clicking elsewhere closes it.
        getNodeContext().addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                getNodeContext().setVisible(false);
            }

            @Override
            public void focusGained(FocusEvent e) {
                super.focusGained(e);
            }
        });

    }

    public JTable getRefTable() {
        return refTable;
    }

    /**
     * Hook called after each selection with the item only; the three-argument form follows with
     * the model row and view column.
     */
    protected void onSelectionMade(T obj) {
    }

    protected void onSelectionMade(T obj, int row, int col) {
    }

    /**
     * Called for a double click only when no trigger listener is set.
     */
    protected void onDoubleClicked(T obj, int row, int col) {
    }

    /**
     * Called for Enter only when no trigger listener is set and Enter is used as a double click.
     */
    protected void onEnterPressed(T obj, int row, int col) {
    }

    /**
     * Called just before the popup is shown for a single item, so a subclass can rebuild the menu
     * items here.
     */
    protected void onRightClicked(T obj, int row, int col) {

    }

    public boolean isBasketMode() {
        return basketMode;
    }

    public void setBasketMode(boolean basketMode) {
        this.basketMode = basketMode;
    }

    public void setRefTable(JTable refTable) {
        this.refTable = refTable;
    }

    /**
     * Toggles the item and its row separately. The row parameter is an Integer, so remove(Object)
     * removes that value: with rows [7, 2], removing 2 leaves [7] rather than removing index 2.
     */
    private void removeOrAddSelectionGroupList(T value, Integer rowSelected) {
        System.out.println("Clearing selection....." + rowSelected);
        if (selectedGroupedItems.contains(value)) {
            selectedGroupedItems.remove(value);
            // The listener receives the field values for row and column, which the callers have
            // just set to the same row.
            getBlockingListener().onBlockedItemsCleared(value, this.rowSelected, colSelected);

        } else {
            selectedGroupedItems.add(value);
        }

        if (groupedItemsRows.contains(rowSelected)) {
            groupedItemsRows.remove(rowSelected);
        } else {
            groupedItemsRows.add(rowSelected);
        }

    }

    /**
     * Adds only; if the item or row is already present, that list is left unchanged.
     */
    private void addSelectionGroupList(T value, Integer rowSelected) {
        System.out.println("Adding selection..." + rowSelected);
        if (!selectedGroupedItems.contains(value)) {
            selectedGroupedItems.add(value);
            getBlockingListener().onItemBlocked(value, selectedGroupedItems, this.rowSelected, colSelected);

        }

        if (!groupedItemsRows.contains(rowSelected)) {
            groupedItemsRows.add(rowSelected);
        }
    }

    /**
     * The rowSelected parameter is an int, so it is boxed with new Integer before remove; a plain
     * int would call remove(int index) and remove by position.
     */
    private void updateBasketGroupList(T value, int rowSelected) {
        if (basketItems.contains(value)) {
            basketItems.remove(value);
        } else {
            basketItems.add(value);
        }

        if (basketItemsRows.contains(rowSelected)) {
            basketItemsRows.remove(new Integer(rowSelected));
        } else {
            basketItemsRows.add(rowSelected);
        }
    }

    /**
     * Returns the live basket list, so changes made by the caller affect membership checks.
     */
    public List<T> getBasketItems() {
        return basketItems;
    }

    public void clearBasket() {
        basketItems.clear();
        basketItemsRows.clear();
    }

    /**
     * Uses equals through List.contains, so two equal items count as the same basket entry.
     */
    public boolean isInBasket(T t) {
        return this.basketItems.contains(t);
    }

    public boolean isInBasket(int row) {
        return this.basketItemsRows.contains(row);
    }

    public void onControlDownMouseOverItem(T t) {
    }

    public void onMouseExitFromItem(T t) {
    }

    /**
     * addAll does not check for duplicates, so an item already in the basket is added a second
     * time, and one later toggle removes only one copy.
     */
    public final void addSelectionToBasket(boolean clearSelections) {
        basketItems.addAll(this.selectedGroupedItems);
        basketItemsRows.addAll(groupedItemsRows);
        if (clearSelections) {
            this.clearSelections();
        }
    }

    public int getRowSelected() {
        return rowSelected;
    }

    public boolean isItemsBlocked() {
        return !this.selectedGroupedItems.isEmpty();
    }

    /**
     * Returns the live group list, which is the same list given to the blocking listener and to
     * the model.
     */
    public List<T> getGroupedItems() {
        return selectedGroupedItems;
    }

    /**
     * Copies the group into a new list, then clears the group and calls onSelectionCleared, so the
     * caller keeps the items after the clear.
     */
    public List<T> getGroupedItems(boolean clear) {

        List<T> sels = new ArrayList<>();

        sels.addAll(selectedGroupedItems);
        this.clearSelections();

        return sels;
    }

    /**
     * Rows are model indexes whenever a sorter was set at the time they were recorded.
     */
    public List<Integer> getGroupedItemsRows() {
        return groupedItemsRows;
    }

    public boolean isBlocked(T t) {
        return this.selectedGroupedItems.contains(t);
    }

    /**
     * The int is boxed, so this tests for the row value and not a list position.
     */
    public boolean isBlocked(int row) {
        return this.groupedItemsRows.contains(row);
    }

    /**
     * Clears only the group and its rows; the basket remains until clearBasket is called.
     */
    public final void clearSelections() {
        this.selectedGroupedItems.clear();
        groupedItemsRows.clear();
        onSelectionCleared();
    }

    /**
     * By default only reports a cleared selection; the key handler still fires a row deletion for
     * the row passed in, when a row is selected.
     */
    public void deleteSelection(T object, int row) {
        onSelectionCleared();
    }

    /**
     * Hook run by clearSelections and by the default deleteSelection.
     */
    public void onSelectionCleared() {

    }

    /**
     * Fires a full data change on the model, the same refresh that F5 and Escape trigger.
     */
    public void updateTable() {
        TableDataAccessibleContext defModel = (TableDataAccessibleContext) getRefTable().getModel();
        defModel.fireTableDataChanged();
    }

    /**
     * Moves the current row into prevRowSelected first; handlers that convert a sorted row call
     * this twice, so the previous value then holds the view row of the same event.
     */
    public void setRowSelected(int rowSelected) {
        setPrevRowSelected(this.rowSelected);
        this.rowSelected = rowSelected;
    }

    public JPopupMenu getNodeContext() {
        return nodeContext;
    }

    public void setNodeContext(JPopupMenu nodeContext) {
        this.nodeContext = nodeContext;
    }

    public JMenuItem getNodePointer() {
        return nodePointer;
    }

    public void setNodePointer(JMenuItem nodePointer) {
        this.nodePointer = nodePointer;
    }

}
