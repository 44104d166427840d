/*
 * Serializable holder that ties a Repository to an int position and the CollectionRecyclerAdapter
 * that shows it, so one object can carry all three. Every field is read and written through plain
 * accessors that do no checks.
 */
package net.quaritor.securecontentlibrary.models;

import java.io.Serializable;

import net.quaritor.securecontentlibrary.ui.CollectionRecyclerAdapter;

import app.remote.model.Repository;

public class CollectionEntry implements Serializable {
    private Repository item;
    private int position;
    private CollectionRecyclerAdapter adapter;

    public CollectionRecyclerAdapter getAdapter() {
        return adapter;
    }

    public int getPosition() {
        return position;
    }

    public Repository getItem() {
        return item;
    }

    public void setAdapter(CollectionRecyclerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setItem(Repository item) {
        this.item = item;
    }
}
