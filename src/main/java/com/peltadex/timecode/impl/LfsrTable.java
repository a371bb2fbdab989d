package com.peltadex.timecode.impl;

import com.peltadex.timecode.common.LfsrTimecodeDefinition;
import com.peltadex.timecode.common.TimecodeTable;

/**
 * Generic Linear-Feedback Shift Register Timecode Table.
 */
public class LfsrTable implements TimecodeTable {
    /**
     * There are 65536 buckets, keyed by the low 16 bits of each code.
     */
    private static final int HASH_BITS = 16;          // Number of hash buckets as a power of two
    private static final int HASH_MASK = (1 << HASH_BITS) - 1;

    private final LfsrTimecodeDefinition definition;

    private final int bits;
    private final int taps;
    private final Lfsr lfsr;

    /**
     * slot, next and table form a chained hash map. table[hash] holds the newest index for a
     * bucket, next links to older ones, and -1 ends a chain.
     */
    private int[] slot;                 // slot[index] -> timecode
    private int[] next;                 // next timecode index in hash bucket
    private int[] table;                // hash bucket -> index of first matching timecode

    /**
     * Create a LFSR timecode table from the given timecode definition.
     * @param definition Timecode definition.
     * @param test Also test the initialized timecode table for loops or dropped entries.
     * @throws java.lang.IllegalArgumentException Timecode was not unique within the table.
     */
    public LfsrTable(LfsrTimecodeDefinition definition, boolean test) throws IllegalArgumentException {
        this.definition = definition;
        this.bits = definition.getBits();
        this.taps = definition.getTaps();
        this.lfsr = new Lfsr(bits, taps);

        initTimecodeTable();

        if (test)
            test();
    }

    /** Return the timecode definition for this routine */
    public final LfsrTimecodeDefinition getDefinition() {
        return this.definition;
    }

    /** Return the LFSR used by this routine */
    public final Lfsr getLfsr() {
        return this.lfsr;
    }

    @Override
    public int lookup(int tc) {
        // Returns the slot index, or -1 when the code is absent. Codes that share their low 16
        // bits share a chain.
        int hash = tc & HASH_MASK;

        for (int index = table[hash]; index != -1; index = next[index]) {
            if (slot[index] == tc)
                return index;
        }

        return -1;
    }

    @Override
    public int timecode(int i) {
        // There is no range check, so i must lie within 0 to length() - 1.
        return slot[i];
    }

    @Override
    public int length() {
        return slot.length;
    }

    /**
     * Create timecode table from the given timecode definition.
     * @throws java.lang.IllegalArgumentException Timecode was not unique within the table.
     */
    protected void initTimecodeTable() throws IllegalArgumentException {
        int i, code, next1, rev1;
        // The slot count comes from the definition's length, not from 2^bits.
        int nslots = definition.getLength();
        int hashes = 1 << HASH_BITS;      // Make hashmap table

        slot = new int[nslots];
        next = new int[nslots];

        for (i = 0; i < nslots; i++) {
            slot[i] = -1;
            next[i] = -1;
        }

        table = new int[hashes];

        for (i = 0; i < hashes; i++)
            table[i] = -1;

        // With fewer than one bit, every slot stays -1 and every lookup returns -1, yet length()
        // still reports the definition's length.
        if (bits < 1)
            return;

        code = definition.getSeed();

        for (i = 0; i < nslots; i++) {
            // A code seen before means the register cycled back within length slots, so codes
            // would no longer map to a single index.
            if (lookup(code) != -1) {
                throw new IllegalArgumentException("Timecode has wrapped: index=" + i + ", code=" + code);
            }

            int hash = code & HASH_MASK;

            slot[i] = code;
            // Each new entry goes to the head of its bucket chain.
            next[i] = table[hash];
            table[hash] = i;

            // Fetching next code
            next1 = lfsr.fwd(code);
            // Each step is checked against rev, so stepping backwards retraces the table exactly.
            rev1 = lfsr.rev(next1);

            // Reverse check
            if (rev1 != code)
                throw new IllegalArgumentException("Timecode reverse failed: index=" + i + ", code=" + code +
                    ", next=" + next1);

            code = next1;
        }
    }

    @Override
    public String toString() {
        return super.toString() + "[slots=" + slot.length + ", hashes=" + table.length +
            ", definition=" + definition + "]";
    }

    protected void test() throws IllegalArgumentException {
        if (bits < 1)
            return;

        int i, index, code, next;
        int nslots = slot.length;

        code = definition.getSeed();

        for (i = 0; i < nslots; i++) {
            // Every code stepped from the seed must map back to its own index, which catches
            // collisions the hash chains could hide.
            index = lookup(code);

            if (index != i)
                throw new IllegalArgumentException("Timecode lookup failed: index=" + index + " != " + i +
                    ", code=" + code);

            // Fetching next code
            next = lfsr.fwd(code);
            code = next;
        }
    }
}
