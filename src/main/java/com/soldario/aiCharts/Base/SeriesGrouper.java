package com.soldario.aiCharts.Base;

import java.util.ArrayList;

/**
 * <p>
 * This class is a helper class used for grouping collections of chart series as well as locating series in an arbitrary
 * ordered collection with the constraints of grouping.
 */
final class SeriesGrouper {
    // the top level entries: single series, stacked groups and side by side groups
    private final ArrayList ungrouped = new ArrayList();
    // the groups for side by side series
    private final ArrayList<SeriesGrouper.SideBySideGroup> sideBySideGroups = new ArrayList<SeriesGrouper.SideBySideGroup>();
    // the groups for stacked series
    private final ArrayList<SeriesGrouper.StackedGroup> stackedGroups = new ArrayList<SeriesGrouper.StackedGroup>();
    // a value indicating whether to perform side by side ordering
    private boolean sideBySide = false;

    /**
     * Rebuilds the grouping in the helper.
     * 
     * @param series
     *            the series list to group.
     * @param sideBySide
     *            specify if the series should be arranged side by side.
     */
    @SuppressWarnings("unchecked")
    public final void rebuild(ArrayList<ChartSeries> series, boolean sideBySide) {
        // group the series
        this.ungrouped.clear();
        this.sideBySideGroups.clear();
        this.stackedGroups.clear();

        // set orientation status
        this.sideBySide = sideBySide;

        // All three lists are rebuilt from scratch. ungrouped mixes ChartSeries, StackedGroup and
        // SideBySideGroup entries in the order each entry first appears in series.
        int size = series.size();
        for (int i = 0; i < size; i++) {
            ChartSeries item = series.get(i);
            ChartType type = item.getType();

            // A stacked series joins the first existing stack it matches. Only the series that
            // opens a stack decides where the stack goes; later members stay inside it.
            if (type.isStacked()) {
                StackedGroup sGroup = this.findStackedGroup(item, true);
                if (sGroup == null) {
                    sGroup = new StackedGroup(item);
                    this.stackedGroups.add(sGroup);

                    // The new stack, not the series, becomes a member of the side by side group,
                    // so members may hold stacks.
                    if (type.isSideBySide() && sideBySide) {
                        // find a compatible side by side group
                        SideBySideGroup sbSgroup = this.findSideBySideGroup(item, true);
                        if (sbSgroup == null) {
                            sbSgroup = new SideBySideGroup(sGroup);
                            this.sideBySideGroups.add(sbSgroup);
                            this.ungrouped.add(sbSgroup);
                        } else {
                            sbSgroup.members.add(sGroup);
                        }
                    } else {
                        this.ungrouped.add(sGroup);
                    }
                } else {
                    sGroup.series.add(item);
                }
            } else if (type.isSideBySide() && sideBySide) {
                // find a compatible side by side group
                SideBySideGroup sbSgroup = this.findSideBySideGroup(item, true);
                if (sbSgroup == null) {
                    sbSgroup = new SideBySideGroup(item);
                    this.sideBySideGroups.add(sbSgroup);
                    this.ungrouped.add(sbSgroup);
                } else {
                    sbSgroup.members.add(item);
                }
            } else {
                // Anything else is its own top-level entry, including side by side types when
                // sideBySide is off.
                this.ungrouped.add(item);
            }
        }
    }

    /**
     * Gets the number of series entries.
     * 
     * @return the value of the property.
     */
    public final int getEntryCount() {
        return this.ungrouped.size();
    }

    /**
     * Gets index of the specified series.
     * 
     * @param series
     *            the series to lookup.
     * @return the index of the specified series instance. Returns a -1 value when series is not matched.
     */
    public final int indexOf(ChartSeries series) {
        // initialize
        Object container = series;
        ChartType type = series.getType();

        // do find the right container for the specified series
        if (type.isStacked()) {
            // A series absent from the grouping resolves to null here and at the next step, and
            // ungrouped.indexOf(null) gives -1.
            container = this.findStackedGroup(container, false);
        }

        // find a matching side by side group
        if (type.isSideBySide() && this.sideBySide) {
            // A stacked side by side series is found through its stack, since the group holds the
            // stack.
            container = this.findSideBySideGroup(container, false);
        }

        // find the container in the main collection
        return this.ungrouped.indexOf(container);
    }

    /**
     * Gets the group size for the specified series.
     * 
     * @param series
     *            the series to lookup.
     * @return the number of entries in the side by side group of the series, or 1 when it has none.
     */
    public final int getGroupSize(ChartSeries series) {
        Object container = series;

        if (series.getType().isStacked()) {
            container = this.findStackedGroup(series, false);
        }

        // No flag check is needed here: side by side groups exist only after a rebuild with
        // sideBySide set.
        SeriesGrouper.SideBySideGroup group = this.findSideBySideGroup(container, false);
        if (group == null) {
            return 1;
        }

        return group.members.size();
    }

    /**
     * Gets group index of the specified series.
     * 
     * @param series
     *            the series to lookup.
     * @return the index of the specified series instance within its side by side group, or 0 when it has none.
     */
    public final int getGroupIndex(ChartSeries series) {
        Object container = series;

        if (series.getType().isStacked()) {
            container = this.findStackedGroup(series, false);
        }

        SeriesGrouper.SideBySideGroup group = this.findSideBySideGroup(container, false);
        if (group == null) {
            return 0;
        }

        // All series of one stack share the stack's index.
        return group.members.indexOf(container);
    }

    /**
     * Gets the series of the stacked group around the specified series.
     * 
     * @param series
     *            the series to lookup.
     * @return the series of the stacked group, or <b>null</b> when the series is not stacked.
     */
    public final ArrayList<ChartSeries> getGroupSeries(Object series) {
        // Returns the live list of the group, not a copy.
        StackedGroup sGroup = this.findStackedGroup(series, false);
        if (sGroup == null) {
            return null;
        }

        return sGroup.series;
    }

    /**
     * Locates a side by side group around the specified series.
     * 
     * @param series
     *            the series to lookup.
     * @param compatible
     *            specify whether to look for compatible side by side groups.
     * @return the compatible found group.
     */
    @SuppressWarnings("unchecked")
    private SeriesGrouper.SideBySideGroup findSideBySideGroup(final Object series, boolean compatible) {
        int size = this.sideBySideGroups.size();
        for (int i = 0; i < size; i++) {
            SeriesGrouper.SideBySideGroup group = this.sideBySideGroups.get(i);

            // Compatible mode asks each group's matches; otherwise membership decides. The first
            // match in creation order wins.
            if (compatible && group.matches(series)) {
                return group;
            } else if (!compatible && group.members.contains(series)) {
                return group;
            }
        }

        return null;
    }

    /**
     * Locates a stacked group around the specified series.
     * 
     * @param series
     *            the series to lookup.
     * @param compatible
     *            specify whether to look for compatible stack groups.
     * @return the compatible found group.
     */
    @SuppressWarnings("unchecked")
    private StackedGroup findStackedGroup(Object series, boolean compatible) {
        int size = this.stackedGroups.size();
        for (int i = 0; i < size; i++) {
            StackedGroup group = this.stackedGroups.get(i);

            if (compatible && group.matches(series)) {
                return group;
            } else if (!compatible && group.series.contains(series)) {
                return group;
            }
        }

        return null;
    }

    /**
     * <p>
     * Internal class used to hold side by side series and stack groups.
     */
    static final class SideBySideGroup {
        /**
         * Raw list holding ChartSeries or StackedGroup entries; it is never empty, since the
         * constructor adds the first.
         */
        public final ArrayList members = new ArrayList();

        @SuppressWarnings("unchecked")
        public SideBySideGroup(Object firstGroup) {
            this.members.add(firstGroup);
        }

        /**
         * Checks if the specified series matches the current group.
         * 
         * @param otherObject
         *            the object to lookup.
         * @return the result of the lookup.
         */
        public final boolean matches(final Object otherObject) {
            // Only the first member decides compatibility; a stack is unwrapped to its first
            // series.
            Object container = this.members.get(0);
            // Callers must pass a ChartSeries; any other object throws ClassCastException.
            ChartSeries other = (ChartSeries) otherObject;
            ChartSeries firstSeries;

            // unwrap stacks one level
            if (container instanceof StackedGroup) {
                firstSeries = ((StackedGroup) container).series.get(0);
            } else {
                firstSeries = (ChartSeries) container;
            }

            if (firstSeries.getType() != other.getType()) {
                return false;
            }

            // compare attributes
            String attr1 = other.getAttribute(ChartType.INTERNAL_STACK_GROUP);
            String attr2 = other.getAttribute(ChartType.INTERNAL_STACK_GROUP);

            if (attr1 != null) {
                return attr1.equals(attr2);
            } else {
                return attr2 == null;
            }
        }
    }

    /**
     * <p>
     * Internal class used to hold stacked series.
     */
    static final class StackedGroup {
        public final ArrayList<ChartSeries> series = new ArrayList<ChartSeries>();

        public StackedGroup(ChartSeries firstSeries) {
            this.series.add(firstSeries);
        }

        /**
         * Checks if the specified series matches the current group.
         * 
         * @param otherObject
         *            the object to lookup.
         * @return the result of the lookup.
         */
        public final boolean matches(final Object otherObject) {
            ChartSeries other = (ChartSeries) otherObject;
            // The first series defines the group's type and stack attribute.
            ChartSeries firstSeries = this.series.get(0);

            if (firstSeries.getType() != other.getType()) {
                return false;
            }

            // compare attributes
            String attr1 = other.getAttribute(ChartType.INTERNAL_STACK_GROUP);
            String attr2 = firstSeries.getAttribute(ChartType.INTERNAL_STACK_GROUP);

            // A null attribute matches only a null attribute; otherwise the strings must be equal.
            if (attr1 != null) {
                return attr1.equals(attr2);
            } else {
                return attr2 == null;
            }
        }
    }
}
