/*
 * Listens to a Swing list model and calls doFilter on the
 * GenerateHibernateMapping.FilteredListModel it was built with. Adds, removals and content changes
 * each trigger the same call, and the event's index range is not used.
 */
package cynebex.popup.actions;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Re-filters the owning model whenever its source list changes.
 */
class FilteredListModelSourceListener implements ListDataListener {

    /**
     * Set once in the constructor; the listener keeps a reference to this model for as long as it
     * stays registered.
     */
    final GenerateHibernateMapping.FilteredListModel filteredListModel;

    /**
     * @param filteredListModel the outer filteredListModel
     */
    FilteredListModelSourceListener(final GenerateHibernateMapping.FilteredListModel filteredListModel) {
        this.filteredListModel = filteredListModel;
    }

    /** @see javax.swing.event.ListDataListener#intervalRemoved(javax.swing.event.ListDataEvent) */
    @Override
    public void intervalRemoved(final ListDataEvent e) {
        // The whole filter is recomputed instead of adjusting only the removed interval.
        this.filteredListModel.doFilter();
    }

    /** @see javax.swing.event.ListDataListener#intervalAdded(javax.swing.event.ListDataEvent) */
    @Override
    public void intervalAdded(final ListDataEvent e) {
        this.filteredListModel.doFilter();
    }

    /** @see javax.swing.event.ListDataListener#contentsChanged(javax.swing.event.ListDataEvent) */
    @Override
    public void contentsChanged(final ListDataEvent e) {
        this.filteredListModel.doFilter();
    }
}
