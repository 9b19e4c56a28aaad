package com.valnezo.sdk.ui.list;

import static org.junit.Assert.assertEquals;

import com.valnezo.base.ui.SizeProvider;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ItemListTest {
    static final class Cell extends ListItem<SizeProvider> {
        boolean attached;

        public void attach() { attached = true; }
        public boolean isAttached() { return attached; }
        public void detach() { attached = false; }
        public void performLayout() { }
    }

    static final class Cells extends ItemList<Cell> {
        int created;

        protected Cell newItem() {
            created++;
            return new Cell();
        }

        /** Measures the items added since the last call, as PopupItemList does. */
        void measureAll() {
            for (int i = measuredCount; i < getItemCount(); i++) totalWidth += getItemWidth(i);
            measuredCount = getItemCount();
        }

        String active() {
            StringBuilder s = new StringBuilder();
            for (Cell c : activeItems) s.append(c.index).append('@').append((int) c.left).append(' ');
            return s.toString().trim();
        }
    }

    /** Only the items in view have cells, placed by their widths; cells out of view are reused. */
    @Test
    public void layoutKeepsCellsForTheItemsInView() {
        List<SizeProvider> items = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            final int width = i == 1 ? 200 : 100;
            items.add(out -> { out[0] = width; out[1] = 100; });
        }
        Cells cells = new Cells();
        cells.setData(items, 50);
        cells.measureAll();
        assertEquals(350f, cells.getTotalWidth(), 0);

        cells.layout(0, 120);
        assertEquals("0@0 1@50", cells.active());
        cells.layout(160, 120);
        assertEquals("2@150 3@200 4@250", cells.active());
        assertEquals(-160f, cells.activeItems.getFirst().offset, 0);
        cells.layout(100, 120);
        assertEquals("1@50 2@150 3@200", cells.active());
        cells.layout(0, 120);
        assertEquals("0@0 1@50", cells.active());
        assertEquals(3, cells.created);
        for (Cell c : cells.recycledItems) assertEquals(false, c.attached);
    }
}
