package net.quaritor.securecontentlibrary.models;

import java.util.ArrayList;
import java.util.List;

/**
 * List of Selectable groups
 */

public class SelectionList {

    private List<SelectableGroup> items;

    /**
     * Constructor
     * @param items List of selectable group
     */
    public SelectionList(final List<SelectableGroup> items) {
        // The groups are copied into a new list, so later changes to the caller's list do not
        // affect this one. The group objects themselves are shared.
        this.items = new ArrayList<>();
        if(items != null)
            this.items.addAll(items);
    }

    /**
     * Gets list of selectable group items
     *
     * @return List of selectable groups
     */
    public List<SelectableGroup> getItems() {
        // Returns the live list, so changes made by the caller affect this object.
        return items;
    }

    /**
     *  Searches for selected item in the list of selected item
     * @return  true/false
     */
    public boolean hasSelectedItem() {
        for(final SelectableGroup item : items) {
            if(item.isSelected())
                return true;
        }
        return false;
    }

    /**
     * Assign selectable group items list
     *
     * @param items List of selectable groups
     */
    public void setItems(final List<SelectableGroup> items) {
        this.items = items;
    }

    /**
     * Default constructor that initialize internal array list of selectable groups
     */

    public SelectionList() {
        this.items = new ArrayList<>();
    }

    /**
     * Copy constructor that clears the selection. The groups are shared, so setSelected(false)
     * also unselects them in the source list.
     */
    public SelectionList(final SelectionList selectionList) {
        this.items = new ArrayList<>();
        for (SelectableGroup selectableGroup : selectionList.getItems()) {
            selectableGroup.setSelected(false);
            this.items.add(selectableGroup);
        }
    }
}
