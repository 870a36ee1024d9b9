// Stand-in for Minecraft's GridLayout: children in rows of cells, each cell as wide as its column's
// widest child (a child that spans columns counts for none) plus the cell's padding.
package net.minecraft.client.gui.layouts;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

/**
 * Has no row or column spacing, which Minecraft's GridLayout sets through spacing, rowSpacing and
 * columnSpacing, and puts each child at its cell's top-left plus padding, with no alignment.
 */
public final class GridLayout implements LayoutElement {
    private final LayoutSettings defaultSettings = new LayoutSettings();
    private final List<Cell> cells = new ArrayList<>();
    private int x;
    private int y;
    private int width;
    private int height;

    private record Cell(LayoutElement child, int row, int column, int span, LayoutSettings settings) {
    }

    public LayoutSettings defaultCellSetting() {
        return defaultSettings;
    }

    public LayoutSettings newCellSettings() {
        return defaultSettings.copy();
    }

    public RowHelper createRowHelper(int columns) {
        return new RowHelper(columns);
    }

    public final class RowHelper {
        private final int columns;
        private int index;

        private RowHelper(int columns) {
            this.columns = columns;
        }

        public <T extends LayoutElement> T addChild(T child) {
            return addChild(child, 1, null);
        }

        public <T extends LayoutElement> T addChild(T child, int occupiedColumns, LayoutSettings settings) {
            if (index % columns + occupiedColumns > columns) {
                index += columns - index % columns;
            }
            cells.add(new Cell(child, index / columns, index % columns, occupiedColumns, settings));
            index += occupiedColumns;
            return child;
        }
    }

    public void arrangeElements() {
        int columns = cells.stream().mapToInt(cell -> cell.column() + cell.span()).max().orElse(0);
        int rows = cells.stream().mapToInt(cell -> cell.row() + 1).max().orElse(0);
        int[] columnWidths = new int[columns];
        int[] rowHeights = new int[rows];
        for (Cell cell : cells) {
            LayoutSettings settings = settings(cell);
            // Minecraft's GridLayout also divides a spanning child's width over its columns, but
            // here that child sizes no column, so in the pause menu the 204-wide buttons leave
            // both columns at 4 + 98 + 4 = 106.
            if (cell.span() == 1) {
                columnWidths[cell.column()] = Math.max(columnWidths[cell.column()], settings.left + cell.child().getWidth() + settings.right);
            }
            rowHeights[cell.row()] = Math.max(rowHeights[cell.row()], settings.top + cell.child().getHeight() + settings.bottom);
        }
        for (Cell cell : cells) {
            LayoutSettings settings = settings(cell);
            cell.child().setX(x + sum(columnWidths, cell.column()) + settings.left);
            cell.child().setY(y + sum(rowHeights, cell.row()) + settings.top);
        }
        width = sum(columnWidths, columns);
        height = sum(rowHeights, rows);
    }

    private LayoutSettings settings(Cell cell) {
        return cell.settings() == null ? defaultSettings : cell.settings();
    }

    private static int sum(int[] sizes, int count) {
        int total = 0;
        for (int i = 0; i < count; i++) {
            total += sizes[i];
        }
        return total;
    }

    public void visitChildren(Consumer<LayoutElement> visitor) {
        cells.forEach(cell -> visitor.accept(cell.child()));
    }

    @Override
    public void visitWidgets(Consumer<AbstractWidget> visitor) {
        cells.forEach(cell -> cell.child().visitWidgets(visitor));
    }

    @Override
    public void setX(int x) {
        this.x = x;
        arrangeElements();
    }

    @Override
    public void setY(int y) {
        this.y = y;
        arrangeElements();
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
