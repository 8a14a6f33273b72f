package com.mibelia.asymetricgridview.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import mibelia.com.clonesdk.Interfaces.AsymmetricItem;

import java.util.ArrayList;

/**
 * Lays the items of a wrapped adapter into the rows of an AsymmetricGridView. Items keep their
 * order: each goes into the current row while its column span fits, otherwise it starts the next
 * row. A cell is column width x span wide and column width x row span high. getCount and getView
 * work on rows, while getItem takes an item position, as the grid's click listeners expect.
 */
public class AsymmetricGridViewAdapter<T extends AsymmetricItem> extends BaseAdapter {

    private final AsymmetricGridView grid;
    private final ListAdapter wrapped;
    private final PoolObjectFactory<IcsLinearLayout> rowFactory;
    private final ArrayList<ArrayList<Integer>> rows = new ArrayList<>();
    /**
     * Column count the rows were split for; 0 forces a new split.
     */
    private int columns;

    public AsymmetricGridViewAdapter(Context context, AsymmetricGridView grid, ListAdapter wrapped) {
        this.grid = grid;
        this.wrapped = wrapped;
        rowFactory = new LinearLayoutPoolObjectFactory(context);
        // A change in the wrapped items splits the rows again.
        wrapped.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                columns = 0;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                columns = 0;
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * The item positions of each row.
     */
    private ArrayList<ArrayList<Integer>> rows() {
        if (columns != grid.getNumColumns()) {
            columns = grid.getNumColumns();
            rows.clear();
            int used = columns;
            for (int i = 0; i < wrapped.getCount(); i++) {
                if (used + span(i) > columns) {
                    rows.add(new ArrayList<Integer>());
                    used = 0;
                }
                rows.get(rows.size() - 1).add(i);
                used += span(i);
            }
        }
        return rows;
    }

    private int span(int position) {
        return Math.min(Math.max(getItem(position).getColumnSpan(), 1), columns);
    }

    @Override
    public int getCount() {
        return rows().size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public T getItem(int position) {
        return (T) wrapped.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a row; its old cells are offered to the wrapped adapter for reuse.
     */
    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        IcsLinearLayout layout = convertView instanceof IcsLinearLayout
                ? (IcsLinearLayout) convertView : rowFactory.createObject();
        View[] old = new View[layout.getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = layout.getChildAt(i);
        }
        layout.removeAllViews();
        int width = grid.getColumnWidth();
        ArrayList<Integer> cells = rows().get(row);
        for (int c = 0; c < cells.size(); c++) {
            final int position = cells.get(c);
            View cell = wrapped.getView(position, c < old.length ? old[c] : null, layout);
            if (cell == null) {
                continue;
            }
            cell.setLayoutParams(new LinearLayout.LayoutParams(width * span(position),
                    width * Math.max(getItem(position).getRowSpan(), 1)));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    grid.fireOnItemClick(position, v);
                }
            });
            layout.addView(cell);
        }
        return layout;
    }
}
