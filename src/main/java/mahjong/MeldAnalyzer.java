/*
 * Judges a hand of tile codes in four ways: whether it is one tile from a win, whether an added
 * tile wins, which calls an offered tile allows, and which cell to discard. The ready check and
 * the winning check each run four greedy passes. A pass scans from the front or the back and tries
 * sequences or triplets first. It records its grouping in a fresh marks array parallel to the
 * cells, and the hand qualifies if any pass does. The searches stop early on the assumption that
 * cells are in ascending order; isWinningWith sorts for this, while the other checks read the
 * GameState's cells as held.
 */
package mahjong;

import java.util.Random;

import app.ByteArrays;

public class MeldAnalyzer
{
    /**
     * Must stay 0: new mark arrays start all UNASSIGNED through Java's zero fill.
     */
    public static final byte UNASSIGNED = 0;
    /**
     * Per-cell marks written into a pass's marks array; a pass judges its result from how many
     * cells hold PAIR_MARK and how many hold SKIPPED.
     */
    public static final byte SEQUENCE_MARK = 1;
    public static final byte TRIPLET_MARK = 2;
    public static final byte PAIR_MARK = 3;         // and also head-mark
    public static final byte SKIPPED = 4;
    /**
     * Option codes start at 10 so they never equal a mark; getMeldOptions returns them and
     * TableCanvas.drawMeld reads them back, including KAN_OPTION, which nothing here produces.
     */
    public static final byte SEQUENCE_START_OPTION = 10;
    public static final byte SEQUENCE_MIDDLE_OPTION = 11;
    public static final byte SEQUENCE_END_OPTION = 12;
    public static final byte PAIR_OPTION = 13;
    public static final byte TRIPLET_OPTION = 14;
    public static final byte KAN_OPTION = 15;

    /**
     * Cells taken from the GameState given at construction; every analysis in this class starts
     * from this array.
     */
    private byte[] tiles;

    public MeldAnalyzer(GameState ps)
    {
        tiles = ps.getCells();
    }

    /**
     * The || stops at the first pass that accepts; greedy grouping depends on scan direction and
     * preference order, so a hand that one pass splits badly may still be accepted by another.
     */
    public boolean isReady()
    {
        return isReadyAboveSequencesFirst() || isReadyAboveTripletsFirst() || isReadyBelowSequencesFirst() || isReadyBelowTripletsFirst();
    }

    /**
     * Scans from the back, trying a triplet, then a pair, then a sequence ending at the scanned
     * cell; up to three cells that fit no group are marked SKIPPED and their codes collected for
     * isValidCompletion.
     */
    private boolean isReadyBelowTripletsFirst()
    {
        byte[] marks = new byte[tiles.length];
        byte[] codes = new byte[0];

        // Both limits must hold: a third skip ends the pass early, and a nonzero unassigned count
        // guarantees lastUnassignedIndex finds a cell rather than returning -1.
        while (countSkipped(marks) < 3 && countUnassigned(marks) != 0)
        {
            byte index = lastUnassignedIndex(marks);

            // Each take marks its cells and returns true, so continue restarts from the next
            // unassigned cell; only when all three fail is the cell skipped.
            if (takeTripletBelow(tiles, marks, index)) continue;
            if (takePairBelow(tiles, marks, index)) continue;
            if (takeSequenceBelow(tiles, marks, index)) continue;

            marks[index] = SKIPPED;
            codes = ByteArrays.append(codes, tiles[index]);
        }

        return isValidCompletion(marks, codes);
    }

    /**
     * Same back-to-front pass, but a sequence is tried before a triplet or pair.
     */
    private boolean isReadyBelowSequencesFirst()
    {
        byte[] marks = new byte[tiles.length];
        byte[] codes = new byte[0];

        while (countSkipped(marks) < 3 && countUnassigned(marks) != 0)
        {
            byte index = lastUnassignedIndex(marks);

            if (takeSequenceBelow(tiles, marks, index)) continue; //is it wise to check for triplets after doing this?
            if (takeTripletBelow(tiles, marks, index)) continue;
            if (takePairBelow(tiles, marks, index)) continue;

            marks[index] = SKIPPED;
            codes = ByteArrays.append(codes, tiles[index]);
        }

        return isValidCompletion(marks, codes);
    }

    /**
     * Front-to-back counterpart of isReadyBelowTripletsFirst, so each group starts at the scanned
     * cell and extends to higher indices.
     */
    private boolean isReadyAboveTripletsFirst()
    {
        byte[] marks = new byte[tiles.length];
        byte[] codes = new byte[0];

        while (countSkipped(marks) < 3 && countUnassigned(marks) != 0)
        {
            byte index = firstUnassignedIndex(marks);

            if (takeTripletAbove(tiles, marks, index)) continue;
            if (takePairAbove(tiles, marks, index)) continue;
            if (takeSequenceAbove(tiles, marks, index)) continue;

            marks[index] = SKIPPED;
            codes = ByteArrays.append(codes, tiles[index]);
        }

        return isValidCompletion(marks, codes);
    }

    /**
     * Front-to-back pass that tries a sequence first.
     */
    private boolean isReadyAboveSequencesFirst()
    {
        byte[] marks = new byte[tiles.length];
        byte[] codes = new byte[0];

        while (countSkipped(marks) < 3 && countUnassigned(marks) != 0)
        {
            byte index = firstUnassignedIndex(marks);

            if (takeSequenceAbove(tiles, marks, index)) continue; //is it wise to check for triplets after doing this?
            if (takeTripletAbove(tiles, marks, index)) continue;
            if (takePairAbove(tiles, marks, index)) continue;

            marks[index] = SKIPPED;
            codes = ByteArrays.append(codes, tiles[index]);
        }

        return isValidCompletion(marks, codes);
    }

    /**
     * Accepts only leftover shapes that one more tile would complete; markCount counts PAIR_MARK
     * cells, not pairs, so 4 means two pairs and 12 means six.
     */
    private boolean isValidCompletion(byte[] marks, byte[] codes)
    {
        boolean value = false;
        byte markCount = countPairCells(marks);

        ByteArrays.sort(codes);
        // Passes on two pairs with nothing skipped, or no pair with exactly one skipped cell; six
        // pairs (12 cells) pass whatever was skipped.
        if (markCount == 4 * 3 || (markCount == 4 && codes.length == 0) ||(markCount == 0 && codes.length == 0 + 1))
        {
            value = true;
        }
        else if (codes.length == 0 + 1 + 1 && markCount == 2 * 1)
        {
            // With one pair and two skipped codes, codes[0] is read as the lower one; they must be
            // suited and one or two apart in the same tens group, e.g. 14,15 passes, 13,15 passes
            // via 13 % 10 = 3 < 8, and 19,20 fails since 19 % 10 = 9.
            value = (codes[0] < 30) && ((codes[0] % 10 != 9 && codes[0] + 1 == codes[1]) || (codes[0] % 10 < 8 && codes[0] + 2 == codes[1]));
        }

        return value;
    }

    /**
     * Returns an index into the cells, not a tile code. Candidates are cells with no equal or near
     * neighbour on either side in the array, so they belong to no partial group.
     */
    public byte chooseDiscard(byte drawn)
    {
        byte index = 0;
        byte[] choices = new byte[0];
        for (byte n = 0; n < tiles.length; n++)
        {
            // Skips a cell that equals its right neighbour or, for codes under 30, sits one below
            // it, or two below when its rank is under 8, e.g. 13 before 15.
            if (n < tiles.length - 1 && (tiles[n] == tiles[n + 1] || (tiles[n] < 30 && (tiles[n] + 1 == tiles[n + 1] || (tiles[n] % 10 < 8 && tiles[n] + 2 == tiles[n + 1])))))
            {
                continue;
            }

            // Mirror check against the left neighbour; here the two-apart link needs a rank above
            // 2.
            if (n > 0 && (tiles[n] == tiles[n - 1] || (tiles[n] < 30 &&
                (tiles[n] - 1 == tiles[n - 1] || (tiles[n] % 10 > 2 && tiles[n] - 2 == tiles[n - 1])))))
            {
                continue;
            }

            choices = ByteArrays.append(choices, n);
        }

        if (choices.length == 0)
        {
            // With no isolated cell, any index is picked at random.
            index = (byte)(Math.abs(new Random().nextInt()) % tiles.length);
        }
        else if (choices.length == 1)
        {
            index = choices[0];
        }
        else
        {
            // Takes the first candidate whose code neither equals drawn nor, for suited drawn
            // codes, lies one rank from it, e.g. drawn 15 with candidates 14 and 31 picks 31's
            // index; if every candidate is excluded, index keeps its initial 0.
            for (byte i = 0; i < choices.length; i++)
            {
                if (drawn != tiles[choices[i]] && (drawn >= 30 || Math.abs(drawn - tiles[choices[i]]) != 1))
                {
                    index = choices[i];
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Lists the calls the cells allow for an offered code, in the order sequence start, middle,
     * end, pair, triplet; an empty array means none.
     */
    public byte[] getMeldOptions(byte value)
    {
        byte[] options = new byte[0];
        if (isStartOfSequence(value))
        {
            options = ByteArrays.append(options, SEQUENCE_START_OPTION);
        }

        if (isMiddleOfSequence(value))
        {
            options = ByteArrays.append(options, SEQUENCE_MIDDLE_OPTION);
        }

        if (isEndOfSequence(value))
        {
            options = ByteArrays.append(options, SEQUENCE_END_OPTION);
        }

        if (hasPair(value))
        {
            options = ByteArrays.append(options, PAIR_OPTION);
        }

        if (hasTriplet(value))
        {
            options = ByteArrays.append(options, TRIPLET_OPTION);
        }

        return options;
    }

    /**
     * Exactly three held copies; four do not count.
     */
    private boolean hasTriplet(byte value)
    {
        return countOf(tiles, value) == 3;
    }

    /**
     * Two or more held copies, so a hand that yields TRIPLET_OPTION also yields PAIR_OPTION.
     */
    private boolean hasPair(byte value)
    {
        return countOf(tiles, value) > 1;
    }

    private byte countOf(byte[] cells, byte value)
    {
        byte count = 0;
        for (byte n = 0; n < cells.length; n++)
        {
            if (cells[n] == value)
            {
                count++;
            }
        }

        return count;
    }

    /**
     * Needs value-1 and value-2 in the cells; a rank above 2 keeps both in the same tens group,
     * e.g. 13 needs 12 and 11, while 12 is refused.
     */
    private boolean isEndOfSequence(byte value)
    {
        return value < 30 && value % 10 > 2 && contains(tiles, (byte)(value - 1)) && contains(tiles, (byte)(value - 2));
    }

    /**
     * A rank from 2 to 8 keeps both neighbours in the same tens group.
     */
    private boolean isMiddleOfSequence(byte value)
    {
        return value < 30 && (value % 10 > 1 && value % 10 < 9) && contains(tiles, (byte)(value - 1)) && contains(tiles, (byte)(value + 1));
    }

    /**
     * A rank below 8 keeps value+2 at rank 9 at most, e.g. 17 needs 18 and 19.
     */
    private boolean isStartOfSequence(byte value)
    {
        return value < 30 && value % 10 < 8 && contains(tiles, (byte)(value + 1)) && contains(tiles, (byte)(value + 2));
    }

    /**
     * Linear scan that stops at the first match; unlike the search helpers, it does not rely on
     * ordering.
     */
    private boolean contains(byte[] cells, byte value)
    {
        boolean result = false;
        for (byte n = 0; !result && n < cells.length; n++)
        {
            result = cells[n] == value;
        }

        return result;
    }

    /**
     * Appends the candidate code, sorts so the searches can stop early, and runs the four passes.
     * For sorted cells 12,12,12,13,14 the front triplets-first pass takes 12,12,12 and stops at
     * 13. The front sequences-first pass instead takes 12,13,14 plus the pair 12,12 and resolves.
     */
    public boolean isWinningWith(byte value)
    {
        byte[] current = ByteArrays.append(tiles, value);
        ByteArrays.sort(current);
        return isWinningAboveSequencesFirst(current) || isWinningAboveTripletsFirst(current) || isWinningBelowSequencesFirst(current) || isWinningBelowTripletsFirst(current);
    }

    /**
     * Back-to-front pass trying a triplet, then a pair, then a sequence ending at the scanned
     * cell; isResolved decides the outcome.
     */
    private boolean isWinningBelowTripletsFirst(byte[] cells)
    {
        byte[] marks = new byte[cells.length];

        // Unlike isReady, these passes give up at the first skipped cell.
        while (countSkipped(marks) == 0 && countUnassigned(marks) != 0)
        {
            byte index = lastUnassignedIndex(marks);

            if (takeTripletBelow(cells, marks, index)) continue;
            if (takePairBelow(cells, marks, index)) continue;
            if (takeSequenceBelow(cells, marks, index)) continue;

            marks[index] = SKIPPED;
        }

        return isResolved(marks);
    }

    /**
     * Back-to-front pass that tries a sequence first.
     */
    private boolean isWinningBelowSequencesFirst(byte[] cells)
    {
        byte[] marks = new byte[cells.length];
        while (countSkipped(marks) == 0 && countUnassigned(marks) != 0)
        {
            // An index unassigned to any mark found, from the last to the first
            byte index = lastUnassignedIndex(marks);

            // Try to take the cell(s), in preference order
            if (takeSequenceBelow(cells, marks, index)) continue; //is it wise to check for triplets after doing this?
            if (takeTripletBelow(cells, marks, index)) continue;
            if (takePairBelow(cells, marks, index)) continue;

            // At this point this cell is not needed
            marks[index] = SKIPPED;
        }

        return isResolved(marks);
    }

    /**
     * Pairs the cell with the nearest unassigned equal cell below it; both get PAIR_MARK, which
     * isResolved and isValidCompletion count.
     */
    private boolean takePairBelow(byte[] cells, byte[] marks, byte indexStart)
    {
        boolean status = false;
        byte pair1 = findUnmatchedBelow(cells, cells[indexStart], marks, (byte)(indexStart - 1));
        if (pair1 != -1)
        {
            marks[indexStart] = PAIR_MARK;
            marks[pair1] = PAIR_MARK;
            status = true;
        }

        return status;
    }

    /**
     * Needs two more unassigned equal cells below, the second searched below the first so no cell
     * is used twice; nothing is marked unless both are found.
     */
    private boolean takeTripletBelow(byte[] cells, byte[] marks, byte indexStart)
    {
        boolean status = false;
        byte triplet1 = findUnmatchedBelow(cells, cells[indexStart], marks, (byte)(indexStart - 1));
        if (triplet1 != -1)
        {
            byte triplet2 = findUnmatchedBelow(cells, cells[indexStart], marks, (byte)(triplet1 - 1));
            if (triplet2 != -1)
            {
                marks[indexStart] =
                marks[triplet1] =
                marks[triplet2] = TRIPLET_MARK;
                status = true;
            }
        }

        return status;
    }

    /**
     * Forms a run ending at the scanned cell, e.g. a scanned 15 takes an unassigned 14 and then a
     * 13 below that; cells stay unmarked unless all three are found.
     */
    private boolean takeSequenceBelow(byte[] cells, byte[] marks, byte indexStart)
    {
        boolean status = false;
        // If the current cell is at least 3 in its suit and is not an honor
        if (cells[indexStart] <= 30 && (cells[indexStart] % 10 >= 3))
        {
            // Try to find the 2nd cell in the sequence
            byte seq1 = findUnmatchedBelow(cells, (byte)(cells[indexStart] - 1), marks, (byte)(indexStart - 1));
            if (seq1 != -1)
            {
                // If seq1 is valid, then find seq2 from cells that are before it
                byte seq2 = findUnmatchedBelow(cells, (byte)(cells[indexStart] - 2), marks, (byte)(seq1 - 1)); // This could be found before seq1 only
                if (seq2 != -1)
                {
                    marks[indexStart] =
                    marks[seq1] =
                    marks[seq2] = SEQUENCE_MARK;
                    status = true;
                }
            }
        }

        return status;
    }

    /**
     * Walks down from indexStart and returns the highest unassigned index holding value, or -1. In
     * ascending cells, once a code drops below value nothing lower can match, so the walk stops;
     * an indexStart of -1 returns -1 at once.
     */
    protected byte findUnmatchedBelow(byte[] cells, byte value, byte[] marks, byte indexStart)
    {
        byte index = -1;
        byte start = indexStart;
        while (index == -1 && start >= 0 && cells[start] >= value)
        {
            if (cells[start] == value && marks[start] == UNASSIGNED)
            {
                index = start;
            }

            start--;
        }

        return index;
    }

    /**
     * Returns -1 when every cell is marked; the passes avoid that by checking countUnassigned
     * first.
     */
    protected byte lastUnassignedIndex(byte[] marks)
    {
        byte index = (byte)(marks.length - 1);
        while (index >= 0 && marks[index] != UNASSIGNED)
        {
            index--;
        }

        return index;
    }

    /**
     * Front-to-back pass trying a triplet, then a pair, then a sequence starting at the scanned
     * cell.
     */
    private boolean isWinningAboveTripletsFirst(byte[] cells)
    {
        byte[] marks = new byte[cells.length];

        while (countSkipped(marks) == 0 && countUnassigned(marks) != 0)
        {
            // An index unassigned to any mark found, from the first to the last
            byte index = firstUnassignedIndex(marks);

            // Try to take the cell(s), in preference order
            if (takeTripletAbove(cells, marks, index)) continue;
            if (takePairAbove(cells, marks, index)) continue;
            if (takeSequenceAbove(cells, marks, index)) continue;

            // At this point this cell is not needed
            marks[index] = SKIPPED;
        }

        return isResolved(marks);
    }

    /**
     * Front-to-back pass that tries a sequence first.
     */
    private boolean isWinningAboveSequencesFirst(byte[] cells)
    {
        byte[] marks = new byte[cells.length];
        while (countSkipped(marks) == 0 && countUnassigned(marks) != 0)
        {
            // An index unassigned to any mark found, from the first to the last
            byte index = firstUnassignedIndex(marks);

            // Try to take the cell(s), in preference order
            if (takeSequenceAbove(cells, marks, index)) continue; //is it wise to check for triplets after doing this?
            if (takeTripletAbove(cells, marks, index)) continue;
            if (takePairAbove(cells, marks, index)) continue;

            // At this point this cell is not needed
            marks[index] = SKIPPED;
        }

        return isResolved(marks);
    }

    /**
     * A win needs no skipped cell and either 2 pair cells (one pair beside the groups) or 14
     * (seven pairs).
     */
    protected boolean isResolved(byte[] marks)
    {
        boolean status = false;
        if (countSkipped(marks) == 0)
        {
            byte count = countPairCells(marks);
            status = count == 2 || count == 14;
        }

        return status;
    }

    private byte countPairCells(byte[] marks)
    {
        return countValue(marks, PAIR_MARK);
    }

    /**
     * Mirror of takePairBelow, searching upward.
     */
    private boolean takePairAbove(byte[] cells, byte[] marks, byte indexStart)
    {
        boolean status = false;
        byte pair1 = findUnmatchedAbove(cells, cells[indexStart], marks, (byte)(indexStart + 1));
        if (pair1 != -1)
        {
            marks[indexStart] = PAIR_MARK;
            marks[pair1] = PAIR_MARK;
            status = true;
        }

        return status;
    }

    /**
     * Mirror of takeTripletBelow; the second copy is searched above the first.
     */
    private boolean takeTripletAbove(byte[] cells, byte[] marks, byte indexStart)
    {
        boolean status = false;
        byte triplet1 = findUnmatchedAbove(cells, cells[indexStart], marks, (byte)(indexStart + 1));
        if (triplet1 != -1)
        {
            byte triplet2 = findUnmatchedAbove(cells, cells[indexStart], marks, (byte)(triplet1 + 1));
            if (triplet2 != -1)
            {
                marks[indexStart] =
                marks[triplet1] =
                marks[triplet2] = TRIPLET_MARK;
                status = true;
            }
        }

        return status;
    }

    /**
     * Forms a run starting at the scanned cell, e.g. a scanned 13 takes a 14 and then a 15 above
     * it.
     */
    private boolean takeSequenceAbove(byte[] cells, byte[] marks, byte indexStart)
    {
        boolean status = false;
        // If the current cell is at most 7 in its suit and is not an honor
        if (cells[indexStart] <= 30 && (cells[indexStart] % 10 <= 7))
        {
            // Try to find the 2nd cell in the sequence
            byte seq1 = findUnmatchedAbove(cells, (byte)(cells[indexStart] + 1), marks, (byte)(indexStart + 1));
            if (seq1 != -1)
            {
                // If seq1 is valid, then find seq2 from cells that are after it
                byte seq2 = findUnmatchedAbove(cells, (byte)(cells[indexStart] + 2), marks, (byte)(seq1 + 1)); // This could be found after seq1 only
                if (seq2 != -1)
                {
                    marks[indexStart] =
                    marks[seq1] =
                    marks[seq2] = SEQUENCE_MARK;
                    status = true;
                }
            }
        }

        return status;
    }

    /**
     * Upward counterpart of findUnmatchedBelow: stops once codes exceed value or at the array end,
     * and returns the lowest matching unassigned index or -1.
     */
    protected byte findUnmatchedAbove(byte[] cells, byte value, byte[] marks, byte indexStart)
    {
        byte index = -1;
        byte start = indexStart;
        while (index == -1 && start < cells.length && cells[start] <= value)
        {
            if (cells[start] == value && marks[start] == UNASSIGNED)
            {
                index = start;
            }

            start++;
        }

        return index;
    }

    /**
     * Returns marks.length when every cell is marked.
     */
    protected byte firstUnassignedIndex(byte[] marks)
    {
        byte index = 0;
        while (index < marks.length && marks[index] != UNASSIGNED)
        {
            index++;
        }

        return index;
    }

    protected byte countUnassigned(byte[] marks)
    {
        return countValue(marks, UNASSIGNED);
    }

    protected byte countSkipped(byte[] marks)
    {
        return countValue(marks, SKIPPED);
    }

    /**
     * Counts in a byte, which holds for arrays of up to 127 cells, the same bound the byte indices
     * impose.
     */
    private byte countValue(byte[] marks, byte value)
    {
        byte count = 0;
        for (byte n = 0; n < marks.length; n++)
        {
            if (marks[n] == value)
            {
                count++;
            }
        }

        return count;
    }
}
